/*
 * Schedules and cancels wall-clock alarm broadcasts for AlarmNotificationModule.AlarmReceiver, and
 * asks the user to exempt the app from battery optimizations. Each alarm is a PendingIntent
 * broadcast whose request code is the caller's index, so the index identifies the alarm. Creating
 * again with the same index updates that alarm rather than adding a second one, and cancelAlarm
 * rebuilds a matching intent to remove it. The first trigger time is always
 * System.currentTimeMillis() plus the delay.
 */
package com.zalvefen.daxia.daxiatechdeviceapp.module.alarm;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

public class AlarmUtils {

    /**
     * Passed to startActivityForResult so that the activity's result handling can recognise the
     * battery-optimization dialog.
     */
    public static final int REQUEST_IGNORE_BATTERY_CODE = 101;

    public static void createAlarm(Context context, int index, long delayTime, String jsonString) {
        Intent intent = new Intent(context, AlarmNotificationModule.AlarmReceiver.class);
        intent.setAction(AlarmNotificationModule.AlarmReceiver.broadcast_action);
        intent.putExtra("index", index);
        intent.putExtra("jsonString", jsonString);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, and
        // AlarmManager replaces an alarm set with an equal PendingIntent. For example, calling
        // createAlarm twice with index 3 leaves only the second time and jsonString.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, index, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // RTC_WAKEUP: wall-clock time that wakes the device. setExact avoids the batching that
            // KITKAT and later apply to set().
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayTime, pendingIntent);
        } else {
            // Before KITKAT, set() already delivers at the exact time.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayTime, pendingIntent);
        }
    }


    public static void createAlarmRepeating(Context context, int index, long delayTime, long repeatTime, String jsonString) {
        Intent intent = new Intent(context, AlarmNotificationModule.AlarmReceiver.class);
        intent.setAction(AlarmNotificationModule.AlarmReceiver.broadcast_action);
        intent.putExtra("index", index);
        intent.putExtra("jsonString", jsonString);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, index, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // repeatTime is the repeat interval in milliseconds.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayTime, repeatTime, pendingIntent);
        } else {
            // Before KITKAT the inexact variant is used, which lets the system shift deliveries to
            // batch them.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayTime, repeatTime, pendingIntent);
        }

    }

    public static void cancelAlarm(Context context, int index) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmNotificationModule.AlarmReceiver.class);
        intent.setAction(AlarmNotificationModule.AlarmReceiver.broadcast_action);
        // Extras are omitted because intent matching ignores them. The action, the component and
        // the request code are enough to find the scheduled PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, index, intent, PendingIntent.FLAG_UPDATE_CURRENT);// requestCode需要和AlarmReceiver一样
        // Cancelling an index that was never scheduled has no effect.
        alarmManager.cancel(pendingIntent);
    }



    /**
     * Calls an API 23 method without its own version check, so callers must ensure they run on M
     * or later.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isIgnoringBatteryOptimizations(Activity act) {
        String packageName =  act.getPackageName();
        PowerManager powerManager = (PowerManager) act.getSystemService(Context.POWER_SERVICE);
        return powerManager.isIgnoringBatteryOptimizations(packageName);

    }
    /**
     * On M and later, opens the system dialog only if the app is not already exempt, and does
     * nothing on older versions. Any exception, such as no activity handling the request, is
     * printed and swallowed.
     */
    public  static void isIgnoreBatteryOption(Activity act) {
        // Api 大于 23 的开启 APP 白名单 (不在休眠范围内)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Intent intent = new Intent();

                String packageName = act.getPackageName();

                PowerManager pm = (PowerManager) act.getSystemService(Context.POWER_SERVICE);

                boolean isIgnoring = pm.isIgnoringBatteryOptimizations(packageName);

                if (!isIgnoring) {

                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);

                    // The package URI tells the dialog which app the request is for.
                    intent.setData(Uri.parse("package:" + packageName));
                    act.startActivityForResult(intent,REQUEST_IGNORE_BATTERY_CODE);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
