package com.google.vrtoolkit.cardboard.widgets.common;

import android.content.pm.PackageManager;

/**
 * Stand-in for the Google Cardboard SDK's TrackingSensorsHelper, which is not served: head
 * tracking needs a gyroscope and an accelerometer.
 */
public class TrackingSensorsHelper {
    private final PackageManager packageManager;

    public TrackingSensorsHelper(PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    public boolean areTrackingSensorsAvailable() {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE)
                && packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
    }
}
