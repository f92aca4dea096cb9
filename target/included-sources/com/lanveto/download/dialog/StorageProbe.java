package com.lanveto.download.dialog;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the mounted storage roots: the primary one first, then the removable ones (type 2).
 */
class StorageProbe {

    static List<StorageVolume> getStorageVolumes(Context context) {
        List<StorageVolume> volumes = new ArrayList<>();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            volumes.add(new StorageVolume(Environment.getExternalStorageDirectory().getAbsolutePath(), 1));
        }
        // Index 0 of the app's external dirs lies on the primary volume; the others are on
        // removable ones, whose root is the part before "/Android/".
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 1; dirs != null && i < dirs.length; i++) {
            if (dirs[i] != null) {
                String path = dirs[i].getAbsolutePath();
                int end = path.indexOf("/Android/");
                volumes.add(new StorageVolume(end > 0 ? path.substring(0, end) : path, 2));
            }
        }
        return volumes;
    }

    /**
     * Bytes available at the path, 0 when it cannot be read.
     */
    static long getFreeSpace(String path) {
        try {
            StatFs statFs = new StatFs(path);
            return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        } catch (IllegalArgumentException e) {
            return 0L;
        }
    }
}
