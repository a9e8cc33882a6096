/*
 * Hosts the JS component and turns alarm data into its launch options. The static helpers build
 * one intent for both plain and alarm-carrying starts. getLaunchOptions reads back the same
 * "index" and "jsonString" extras that startMainActivityWithParameter writes, so the two must keep
 * their keys in step.
 */
package com.zalvefen.daxia.daxiatechdeviceapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.WritableMap;
import com.zalvefen.daxia.daxiatechdeviceapp.module.alarm.AlarmUtils;

public class MainActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        // Must match the component name the JS side registers; AppTest checks it is the first
        // thing sent to JS.
        return "DaxiaTechDeviceApp";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for the battery-optimisation exemption on every creation; AlarmTest shows the
        // request is made only while the app is not yet exempt.
        AlarmUtils.isIgnoreBatteryOption(this);
    }

    /**
     * An alarm's index and jsonString, when the activity was started with them, become the JS
     * side's launch options.
     */
    @Override
    protected Bundle getLaunchOptions() {
        Intent intent = getIntent();
        if (intent == null || !intent.hasExtra("index")) {
            return null;
        }
        Bundle options = new Bundle();
        options.putInt("index", intent.getIntExtra("index", 0));
        options.putString("jsonString", intent.getStringExtra("jsonString"));
        return options;
    }

    /**
     * Brings the app to the front from any context, a receiver or the application included.
     */
    public static void startMainActivity(Context context) {
        context.startActivity(mainIntent(context));
    }

    public static void startMainActivityWithParameter(Context context, WritableMap map) {
        Intent intent = mainIntent(context);
        intent.putExtra("index", map.getInt("index"));
        intent.putExtra("jsonString", map.getString("jsonString"));
        context.startActivity(intent);
    }

    private static Intent mainIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets a non-activity context start it; REORDER_TO_FRONT brings an existing
        // instance forward instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }
}
