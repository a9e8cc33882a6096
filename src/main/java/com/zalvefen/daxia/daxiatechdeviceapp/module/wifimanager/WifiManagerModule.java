package com.zalvefen.daxia.daxiatechdeviceapp.module.wifimanager;

import android.content.Intent;
import android.provider.Settings;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Exposed to JavaScript under the name returned by getName().
 */
public class WifiManagerModule extends ReactContextBaseJavaModule {

    private ReactContext reactContext;


    public WifiManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void gotoSystenSetting() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // Needs an attached current activity, because the settings screen is started from it
        // rather than from the application context.
        getCurrentActivity().startActivity(intent);
    }



    @Override
    public String getName() {
        return "WifiManagerModule";
    }



}
