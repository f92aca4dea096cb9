package com.lanveto.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class RootDetector {

    /**
     * -1 means not yet checked. Once set, 0 or 1 is returned for the rest of the process.
     */
    private static int rootStatus = -1;

    public static int getRootStatus(Context context) {
        if (rootStatus == 0 || rootStatus == 1) {
            return rootStatus;
        }
        boolean status = false;
        try {
            // The checks stop at the first positive one. An exception from any of them counts as
            // not rooted, and that result is cached too.
            status = hasTestKeys()
                    || hasSuBinary()
                    || hasSuExecutable()
                    || hasSuperSuPackage(context)
            ;
        } catch (Exception e) {
        }
        rootStatus = status ? 1 : 0;
        return rootStatus;
    }

    private static boolean hasTestKeys() {
        String tags = Build.TAGS;
        return tags != null && tags.contains("test-keys");
    }

    /**
     * Treats the package as installed unless the lookup throws NameNotFoundException.
     */
    private static boolean hasPackage(String packageName,
                                      Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    private static boolean hasSuBinary() {
        String[] paths = new String[]{"/system/app/Superuser.apk",
                "/sbin/su", "/system/bin/su", "/system/xbin/su",
                "/data/local/xbin/su", "/data/local/bin/su",
                "/system/sd/xbin/su", "/system/bin/failsafe/su",
                "/data/local/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasSuperSuPackage(Context context) {
        return hasPackage("eu.chainfire.supersu", context);
    }

    /**
     * Runs "which su", and any output line counts as found. Returns false if the command cannot
     * start or reading throws. A started process is destroyed in every case.
     */
    private static boolean hasSuExecutable() {
        java.lang.Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (in.readLine() != null) return true;
            else return false;
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) process.destroy();
        }
    }

}
