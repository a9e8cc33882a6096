/*
 * Exposes one method to React Native JavaScript that opens the system Wi-Fi settings screen. The
 * bridge registers it under the name that getName returns.
 */
package com.zalvefen.daxia.daxiatechdeviceapp.module.wifimanager;

import android.content.Intent;
import android.provider.Settings;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class WifiManagerModule extends ReactContextBaseJavaModule {

    private ReactContext reactContext;


    public WifiManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    /**
     * Nothing is returned to JavaScript, and no result from the settings screen comes back.
     */
    @ReactMethod
    public void gotoSystenSetting() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // Started from the application context, which works with no current activity too, and
        // so needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getReactApplicationContext().startActivity(intent);
    }



    @Override
    public String getName() {
        // JavaScript looks the module up by this exact string, so renaming it breaks every caller.
        return "WifiManagerModule";
    }



}
