package com.daldevik.helper;

import android.os.Environment;

public class EnvironmentHelper {

    /**
     * True while external storage is mounted.
     */
    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
