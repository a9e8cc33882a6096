/*
 * A standalone receiver with the same action check and payload as
 * AlarmNotificationModule.AlarmReceiver. It emits "AlarmAction" only when its own instance context
 * field is set, and otherwise drops the alarm without launching anything. AlarmUtils targets the
 * nested receiver, not this class.
 */
package com.zalvefen.daxia.daxiatechdeviceapp.module.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class AlarmReceiver extends BroadcastReceiver {

    public static final String broadcast_action="com.zalvefen.daxiatech.AlarmReceiver";

    /**
     * Per-instance rather than static, so only an instance that holds a context forwards events.
     */
    private ReactApplicationContext reactApplicationContext;

    @Override
    public void onReceive(Context context, Intent intent) {


        if (intent == null) {
            Log.d("AlarmReceiver","AlarmReceiver ===================> intent is null");
            return;
        }

        String action = intent.getAction();
        if (action == null || action.equals("")) {
            return;
        }
        if (action.equals(broadcast_action)) {
            // index defaults to 0 when the extra is missing.
            int index = intent.getIntExtra("index", 0);
            String jsonString = intent.getStringExtra("jsonString");
            WritableMap map = Arguments.createMap();
                map.putInt("index", index);
                map.putString("jsonString", jsonString);
                if (reactApplicationContext != null) {
                    reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("AlarmAction", map);
                }
        }
    }
}
