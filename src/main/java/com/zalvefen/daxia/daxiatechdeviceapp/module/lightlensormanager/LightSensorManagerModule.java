/*
 * Lets JavaScript read the ambient light level: JS calls initSensorManager, then
 * registerSensorManagerListener, and afterwards polls getLux, which returns the latest value
 * stored by an inner listener.
 */
package com.zalvefen.daxia.daxiatechdeviceapp.module.lightlensormanager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class LightSensorManagerModule extends ReactContextBaseJavaModule {
    private ReactContext mContext;
    private SensorManager sensorManager;
    private Sensor sensor;
    private LightSensorListener mLightSensorListener;
    private boolean mHasStarted = false;
    public LightSensorManagerModule (ReactApplicationContext context) {
        super(context);
        mContext = context;
    }

    /**
     * Must run before registerSensorManagerListener, which uses the manager, sensor and listener
     * set here; calling it again replaces the listener object that later register and unregister
     * calls use.
     */
    @ReactMethod
    public void initSensorManager() {
        sensorManager = (SensorManager) getReactApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        mLightSensorListener = new LightSensorListener();
    }


    @ReactMethod
    public void registerSensorManagerListener() {
        sensorManager.registerListener(mLightSensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        mHasStarted = true;
    }
    /**
     * Returns without doing anything unless this module registered the listener and the manager
     * exists, so a second call is a no-op.
     */
    @ReactMethod
    public void unbRegisterSensorManagerListener() {
        if (!mHasStarted || sensorManager == null) {

            return;
        }

        mHasStarted = false;
        sensorManager.unregisterListener(mLightSensorListener);
    }

    /**
     * Runs synchronously on the JS thread and returns the last stored reading in lux: -1 before
     * initSensorManager, and 0 after it until the first sensor event arrives.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public float getLux() {
        if (mLightSensorListener != null) {
            return mLightSensorListener.lux;
        }
        return -1;
    }

    private class LightSensorListener implements SensorEventListener {

        private float lux;

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                // For a light sensor, values[0] holds the illuminance in lux.
                lux = event.values[0];

            }
        }
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
    /**
     * JS finds this module under the string returned here, not under the class name.
     */
    @Override
    public String getName() {
        return "ReactContextBaseJavaModule";
    }

}
