/*
 * Binds the proximity sensor to a PROXIMITY_SCREEN_OFF_WAKE_LOCK: while the lock is held the
 * system blanks the screen, and releasing it restores the screen. The isHeld checks acquire at
 * most once and release only what is held, so repeated near or far readings keep a single hold.
 */
package com.melriren.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

/**
 * Turns the screen off while something is near the proximity sensor (the phone held to the ear)
 * during a voice call, and back on when it moves away.
 */
public class ScreenSensorHelper implements SensorEventListener {

    private final SensorManager sensorManager;
    private final Sensor proximity;
    private final PowerManager.WakeLock wakeLock;

    public ScreenSensorHelper(Activity activity) {
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Null on a device without the sensor; registerListener then never registers, so
        // onSensorChanged, which reads its range, is never reached.
        proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "ScreenSensorHelper");
    }

    /** Starts listening; does nothing on a device without a proximity sensor. */
    public void registerListener() {
        if (proximity != null) {
            sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /** Stops listening and lets the screen on again; safe to call without registerListener. */
    public void unregisterListener() {
        sensorManager.unregisterListener(this);
        // Releasing an unheld wake lock throws, hence the check.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Many proximity sensors report only 0 or their maximum, so anything below the maximum
        // range counts as near: with a range of 5, a reading of 0 is near and 5 is far.
        boolean near = event.values[0] < proximity.getMaximumRange();
        if (near && !wakeLock.isHeld()) {
            wakeLock.acquire();
        } else if (!near && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
