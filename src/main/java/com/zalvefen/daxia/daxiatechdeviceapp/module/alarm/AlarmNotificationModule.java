/*
 * Lets JavaScript schedule and cancel alarms, and passes fired alarms back to it. createAlarm,
 * createAlarmRepeating and cancelAlarm turn the string times into longs and pass them to
 * AlarmUtils. AlarmUtils schedules broadcasts aimed at the nested AlarmReceiver. When an alarm
 * fires, the receiver puts index and jsonString into a map. It emits that map as an "AlarmAction"
 * event through the static context captured by the constructor, or starts MainActivity with the
 * map if no module has been built in this process. That static field is the only link between the
 * receiver and the bridge.
 */
package com.zalvefen.daxia.daxiatechdeviceapp.module.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.zalvefen.daxia.daxiatechdeviceapp.MainActivity;

public class AlarmNotificationModule extends ReactContextBaseJavaModule {
    /**
     * Static so that the receiver, which is created apart from any module instance, can reach the
     * bridge. Each constructor overwrites it, and it stays null until one runs in this process.
     */
    private static ReactApplicationContext reactApplicationContext;

    public AlarmNotificationModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactApplicationContext = reactContext;
    }

    @Override
    public String getName() {
        return "AlarmNotificationModule";
    }


    public static class AlarmReceiver extends BroadcastReceiver {

        /**
         * AlarmUtils sets this action on every alarm intent, and onReceive handles only intents
         * carrying it.
         */
        public static final String broadcast_action="com.zalvefen.daxiatech.AlarmReceiver";


        @Override
        public void onReceive(Context context, Intent intent) {

            Log.e("AlarmReceiverStart","AlarmReceiverStart");

            if (intent == null) {
                Log.d("AlarmReceiver","AlarmReceiver ===================> intent is null");
                return;
            }
            Log.e("AlarmReceiverStart1","AlarmReceiverStart1"+intent);
            String action = intent.getAction();
            // A missing or empty action ends handling without emitting anything.
            if (action == null || action.equals("")) {
                return;
            }
            Log.e("AlarmReceiverStart2","AlarmReceiverStart1"+action);

            if (action.equals(broadcast_action)) {
                // index falls back to 0 when the extra is absent, and jsonString is null in that
                // case.
                int index = intent.getIntExtra("index", 0);
                String jsonString = intent.getStringExtra("jsonString");
                WritableMap map = Arguments.createMap();
                map.putInt("index", index);
                map.putString("jsonString", jsonString);

                // Deliver to JS if the bridge is alive, otherwise launch the app with the payload
                if (reactApplicationContext != null) {
                    reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("AlarmAction", map);
                } else {
                    MainActivity.startMainActivityWithParameter(context,map);
                }
            }
        }
    }

    @ReactMethod
    public void createAlarm(int index, String delayTime,  String jsonString) {
        Log.d("创建闹钟", jsonString);
        // delayTime is milliseconds from now as a decimal string, so "5000" fires five seconds
        // later. Text that is not numeric makes parseLong throw NumberFormatException before
        // anything is scheduled.
        AlarmUtils.createAlarm(getReactApplicationContext(), index, Long.parseLong(delayTime), jsonString);
    }


    @ReactMethod
    public void createAlarmRepeating(int index, String delayTime, String repeatTime, String jsonString) {
        Log.d("创建循环闹钟", jsonString);
        // Both strings are milliseconds: "60000" with "3600000" first fires in one minute and then
        // repeats hourly.
        AlarmUtils.createAlarmRepeating(getReactApplicationContext(), index, Long.parseLong(delayTime), Long.parseLong(repeatTime), jsonString);
    }

    @ReactMethod
    public void cancelAlarm(int index) {
        Log.d("取消循环", index + "闹钟index");
        // index must equal the one used at creation, because it serves as the PendingIntent
        // request code that identifies the alarm.
        AlarmUtils.cancelAlarm(getReactApplicationContext(), index);
    }



}
