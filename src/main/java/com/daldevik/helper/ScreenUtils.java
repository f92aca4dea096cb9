/*
 * Static helpers acting on an Activity's configuration and window, plus a conversion from
 * milliseconds to text. Nothing is cached; each call reads the current state.
 */
package com.daldevik.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.WindowManager;

import com.lanveto.util.CommonUtils;

/**
 * Orientation, window and time-format helpers for the player.
 */
public class ScreenUtils {

    /**
     * Reads the current configuration, so after setLandscape it still reports the old orientation
     * until the configuration actually changes.
     */
    public static boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void setLandscape(Activity activity, boolean landscape) {
        // Landscape follows the sensor, so either landscape rotation is allowed, while portrait is
        // fixed to the upright direction.
        activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Landscape hides the status bar; portrait shows it again.
     */
    public static void setFullScreen(Activity activity, boolean fullScreen) {
        // Adds or clears FLAG_FULLSCREEN as the argument asks; the method does not look at the
        // orientation itself.
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static boolean isTablet(Activity activity) {
        // Masks out the size bits and compares them: LARGE and XLARGE count as a tablet, while
        // SMALL, NORMAL and UNDEFINED do not.
        return (activity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * True for a restricted context (Context.isRestricted), which the app's own context is not.
     */
    public static boolean isRestricted(Context context) {
        return context.isRestricted();
    }

    /**
     * Milliseconds as "MM:SS", or "HH:MM:SS" from an hour up.
     */
    public static String formatTime(int ms) {
        // Integer division drops the sub-second part before formatting, so 61999 ms becomes 61
        // seconds.
        return CommonUtils.formatDuration(ms / 1000);
    }

    public static String formatWatchTime(int ms) {
        return formatTime(ms);
    }
}
