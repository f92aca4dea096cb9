package com.google.android.exoplayer.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

/**
 * Stand-in for ExoPlayer v1's com.google.android.exoplayer.util.Util, which is not served: the two
 * members the app calls.
 */
public final class Util {

    /**
     * Util.inferContentType: 0 DASH (.mpd), 1 SmoothStreaming (.ism), 2 HLS (.m3u8), 3 other.
     */
    public static int inferContentType(String fileName) {
        if (fileName == null) {
            return 3;
        }
        fileName = fileName.toLowerCase(Locale.US);
        if (fileName.endsWith(".mpd")) {
            return 0;
        } else if (fileName.endsWith(".ism") || fileName.endsWith(".isml")
                || fileName.endsWith(".ism/manifest") || fileName.endsWith(".isml/manifest")) {
            return 1;
        } else if (fileName.endsWith(".m3u8")) {
            return 2;
        }
        return 3;
    }

    /**
     * Util.getUserAgent: "appName/versionName (Linux;Android release) ExoPlayerLib/version".
     */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        // The library version is fixed here, whereas ExoPlayer builds this part of the string from
        // ExoPlayerLibraryInfo.VERSION.
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE
                + ") ExoPlayerLib/1.5.16";
    }
}
