/*
 * Sets up the speech and chat SDKs and a battery receiver when the process starts, before any
 * module can use them. It gives React Native a host whose only package is DeviceAppPackage.
 */
package com.zalvefen.daxia.daxiatechdeviceapp;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.iflytek.cloud.SpeechUtility;
import com.zalvefen.daxia.daxiatechdeviceapp.module.DeviceAppPackage;
import com.zalvefen.daxia.daxiatechdeviceapp.module.thirdapplication.ThirdApplicationModule;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(new DeviceAppPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The speech utility gets its app id from the string resource, formatted as an "appid="
        // parameter.
        SpeechUtility.createUtility(this, "appid=" + getString(R.string.app_id));
        // Initialised here so the EMClient singleton the chat modules call is ready before JS
        // runs; default options are used.
        EMClient.getInstance().init(this, new EMOptions());
        // Battery changes reach only a receiver registered at run time
        registerReceiver(new ThirdApplicationModule.SystemStatusReceiver(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
}
