// Stand-in for the 360° rendering library (it can't be had): interactive mode 3, the phone's
// rotation sensor turns the view and drags turn it further.
package com.asha.vrlib.strategy.interactive;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the rotation-vector sensor while on or resumed, if the device has one, turning each
 * reading into motion yaw and pitch in degrees; turning off zeroes both.
 */
public class MotionWithTouchStrategy extends TouchStrategy implements SensorEventListener {

    public MotionWithTouchStrategy(InteractiveModeManager.Params params) {
        super(params);
    }

    @Override
    public void turnOnInGL(Activity activity) {
        onResume(activity);
    }

    @Override
    public void turnOffInGL(Activity activity) {
        onPause(activity);
        params.motionYaw = 0;
        params.motionPitch = 0;
    }

    @Override
    public void onResume(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void onPause(Context context) {
        ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] rotation = new float[9];
        float[] orientation = new float[3];
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        SensorManager.getOrientation(rotation, orientation);
        params.motionYaw = (float) Math.toDegrees(orientation[0]);
        params.motionPitch = (float) Math.toDegrees(orientation[1]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
