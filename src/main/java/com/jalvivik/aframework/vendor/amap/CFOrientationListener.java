/*
 * Wraps the orientation sensor: the constructor fetches the SensorManager, start() subscribes this
 * object at UI rate, and each reading's first value goes to the listener. The listener must be set
 * before start(), because every sensor event is passed straight to it.
 */
package com.jalvivik.aframework.vendor.amap;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports the phone's heading from the orientation sensor: the azimuth in degrees, clockwise
 * from north (0..360). start() and stop() register and unregister the sensor.
 */
public class CFOrientationListener implements SensorEventListener {
    private SensorManager mSensorManager;
    private OnOrientationListener mOnOrientationListener;

    public CFOrientationListener(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_UI);
    }

    public void stop() {
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only values[0], the azimuth, is passed on; the pitch and roll in values[1] and values[2]
        // are dropped.
        mOnOrientationListener.onOrientationChanged(event.values[0]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void setOnOrientationListener(OnOrientationListener onOrientationListener) {
        mOnOrientationListener = onOrientationListener;
    }

    public interface OnOrientationListener {
        void onOrientationChanged(float x);
    }
}
