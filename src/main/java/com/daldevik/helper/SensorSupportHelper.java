/*
 * Checks once whether the device has Cardboard tracking sensors and caches the answer in a static
 * field for every later call.
 */
package com.daldevik.helper;

import android.content.Context;
import android.os.Build;

import com.google.vrtoolkit.cardboard.widgets.common.TrackingSensorsHelper;

public class SensorSupportHelper {
    private static int defaultValueA = -1;
    private static int defaultValueB = -1;
    // 0: not checked yet, 1: supported, -1: not supported
    private static int trackingSupport = 0;

    public static boolean isTrackingSupported(Context context) {
        if (SensorSupportHelper.trackingSupport == 0) {
            TrackingSensorsHelper helper = new TrackingSensorsHelper(context.getPackageManager());
            // Requires an API level above ICE_CREAM_SANDWICH_MR1 and available sensors; the result
            // is stored as 1 or -1, so the check never repeats.
            SensorSupportHelper.trackingSupport = (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && helper.areTrackingSensorsAvailable()?1:0) != 0?1:-1;
        }

        return SensorSupportHelper.trackingSupport == 1;
    }
}
