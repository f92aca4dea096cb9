/*
 * Turns sensor readings into portrait or landscape callbacks on a GravityListener. Callers run
 * startDetection to look up the sensor service and accelerometer and set the listener. enable and
 * disable then register and unregister sensorListener, and release is called at the end. Every
 * event passes through handleSensorEvent. Orientation-sensor events are mapped from their pitch
 * and roll angles on each event. Accelerometer events are sampled one in five, classified from
 * their gravity components, and reported only when the class changes.
 */
package com.daldevik.fragment;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.daldevik.helper.Logger;

/**
 * 重力感应 同时使用加速计和方向传感器
 **/
public class GravityDetector {
    private GravityListener listener;
    /**
     * Holds the application context, so the detector keeps no reference to the caller's Activity.
     */
    private Context context;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor secondarySensor;

    private final int orientationPortrait = 0;
    private final int orientationLandscape = 1;

    private float[] gravity = new float[3];
    /**
     * geomagnetic holds the latest accelerometer values and gravity the latest orientation-sensor
     * values. Both point at the event's own values array and are not copies.
     */
    private float[] geomagnetic = new float[3];
    private boolean enabled = false;
    private boolean accelRecording = false;

    private boolean reserved = false;
    /**
     * Starts at -1, so the first classified accelerometer reading always notifies the listener.
     */
    private int lastOrientation = -1;
    /**
     * Counts skipped accelerometer events for the one-in-five sampling in handleSensorEvent.
     */
    private int sampleCounter = 0;
    private int currentOrientation = -1;

    public GravityDetector(Context context) {
        this.context = context.getApplicationContext();
    }

    SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            handleSensorEvent(event);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // no-op
        }
    };

    /**
     * Must run before enable(), which needs the sensorManager and accelerometer found here.
     * Returns false when either is missing. Calling it again only replaces the listener.
     */
    public boolean startDetection(GravityListener listener) {
        this.listener = listener;
        if (sensorManager == null)
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        if (sensorManager == null) {
            return false;
        } else {
            if (accelerometer == null) {
                accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
            return accelerometer != null;
        }
    }

    /**
     * Unregisters from sensors and drops both the listener and sensorListener. Any exception
     * raised while doing so is ignored.
     */
    public void release() {
        if (sensorManager != null) {
            try {
                sensorManager.unregisterListener(sensorListener);
                listener = null;
                sensorListener = null;
                enabled = false;
            } catch (Exception e) {
            }
        }
    }

    public void enable() {
        Logger.debug("sensor", "enableGravityDetector");
        // The enabled flag stops the same listener from being registered twice. A null
        // sensorManager means startDetection has not succeeded.
        if (enabled || sensorManager == null)
            return;

        if (secondarySensor != null) {
            sensorManager.registerListener(sensorListener, secondarySensor, SensorManager.SENSOR_DELAY_UI);
        }

        if (accelerometer != null) {
            sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
        enabled = true;
    }

    public void disable() {
        Logger.debug("sensor", "disableGravityDetector");
        if (!enabled || sensorManager == null) {
            return;
        }
        sensorManager.unregisterListener(sensorListener);
        enabled = false;
    }

    void handleSensorEvent(SensorEvent event) {
        if (accelRecording) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                geomagnetic = event.values;
            }
        }

        // values[1] is pitch and values[2] is roll, in degrees. A roll in [-30, 30) with negative
        // pitch is portrait, and a roll of at least 60 or below -60 is landscape. This branch
        // reports on every event, not only on a change.
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            gravity = event.values;
            if (gravity[2] >= -30 && gravity[2] < 30 && gravity[1] < 0) {
                if (listener != null) {
                    listener.onPortrait();
                }
            } else if (gravity[2] >= 60) {
                if (listener != null) {
                    listener.onLandscape();
                }
            } else if (gravity[2] < -60) {
                if (listener != null) {
                    listener.onLandscape();
                }
            }
        } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            // The counter goes 1, 2, 3, 4 on the first four events and returns each time; the
            // fifth event resets it to 0 and is processed.
            if (sampleCounter >= 4) {
                sampleCounter = 0;
            } else {
                sampleCounter++;
                return;
            }

            geomagnetic = event.values;
            // 0 竖屏，1 横屏
            if (geomagnetic[0] >= -4 && geomagnetic[0] < 4 && geomagnetic[1] > 5 && geomagnetic[2] <= 9) {
                currentOrientation = 0;
            } else if (geomagnetic[0] > 4 && geomagnetic[1] >= -3 && geomagnetic[1] <= 3 && geomagnetic[2] <= 7) {
                currentOrientation = 1;
            } else if (geomagnetic[0] < -4 && geomagnetic[1] >= -3 && geomagnetic[1] <= 3 && geomagnetic[2] <= 7) {
                currentOrientation = 1;
            } else {
                // 不处理 水平方向上
                currentOrientation = -1;
                // A device lying flat, with z near 9.8, matches no case. lastOrientation is left
                // unchanged, so tilting back to the same orientation does not notify again.
                return;
            }

            // Only a change of class reaches the listener, so a steady device produces one
            // callback.
            if (currentOrientation != lastOrientation) {
                lastOrientation = currentOrientation;
                if (currentOrientation == 0) {
                    if (listener != null) {
                        listener.onPortrait();// 竖屏
                    }
                } else if (currentOrientation == 1) {
                    if (listener != null) {
                        listener.onLandscape();// 横屏
                    }
                }
            }
        }
    }
}
