/*
 * Turns package install, removal and replacement broadcasts into JS device events that carry the
 * package name. Each event is emitted through the React context handed to the one-argument
 * constructor. Broadcasts with no action, and adds or removes flagged as part of an update, end
 * without an event.
 */
package com.zalvefen.daxia.daxiatechdeviceapp.module.thirdapplication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class AppInstallReceiver extends BroadcastReceiver {
    /**
     * Public action constant; nothing in this class reads it.
     */
    public static final String broadcast_action = "com.zalvefen.daxiatech.ThirdAppReceiver";
    private ReactApplicationContext reactApplicationContext;

    public AppInstallReceiver(ReactApplicationContext reactApplicationContext) {
        this.reactApplicationContext = reactApplicationContext;
    }

    /**
     * Leaves the context field unset; the platform needs a no-argument constructor to create a
     * receiver declared in the manifest.
     */
    public AppInstallReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Log.d("AppInstallReceiver", "AppInstallReceiver ===================> intent is null");
            return;
        }
        String intentAction = intent.getAction();
        // Both a null and an empty action end here, before any of the comparisons below.
        if (intentAction == null || intentAction.equals("")) {
            return;
        }
        Log.d("intent.getAction()", intent.getAction());
        // An update sends removed and added with EXTRA_REPLACING, then replaced: only the
        // replaced one reaches JS.
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED") && !replacing) {
            Log.d("111112", "111112");
            // Package broadcasts carry a data URI of the form package:name; the scheme-specific
            // part is the bare name, e.g. package:com.example.app gives com.example.app.
            String packageName = intent.getData().getSchemeSpecificPart();
            Log.d("安装成功", "安装成功" + packageName);
            // The event name must match the name JS subscribes to; the payload is the plain
            // package name string.
            reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("onAppInstall", packageName);
        }
        if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED") && !replacing) {
            Log.d("111113", "111113");
            String packageName = intent.getData().getSchemeSpecificPart();
            Log.d("卸载成功", "卸载成功" + packageName);
            reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("onAppUnInstall", packageName);
        }

        // This check ignores EXTRA_REPLACING, so it fires for every PACKAGE_REPLACED broadcast.
        if (intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")) {
            Log.d("111114", "111114");
            String packageName = intent.getData().getSchemeSpecificPart();
            Log.d("替换成功", "替换成功" + packageName);
            reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("onAppUnReplace", packageName);
        }
    }
}
