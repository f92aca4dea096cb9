package com.daldevik.fragment;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Sends each sensor reading to the detector; accuracy changes are ignored.
 */
final class GravityDetectorSensorListener implements SensorEventListener {
    final GravityDetector detector;

    GravityDetectorSensorListener(GravityDetector detector) {
        this.detector = detector;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        this.detector.handleSensorEvent(event);
    }
}
