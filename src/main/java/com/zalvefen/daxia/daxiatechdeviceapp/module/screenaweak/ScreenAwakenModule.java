/*
 * Lets JavaScript wake, unlock, lock and bring the app to the front, as the native module
 * "ScreenAwakenModule". The constructor stores both contexts and creates one screen-bright wake
 * lock and one keyguard lock in static fields. The static unlock helper, the static foreground
 * check and the nested receiver all read these fields, so the module must be constructed before
 * they run. Unlocking disables the keyguard and reopens MainActivity. Locking re-enables the
 * keyguard, drops the wake lock, and sets the screen-off timeout to one second for three seconds
 * before restoring it and emitting "lockScreenFinish". The module also toggles immersive full
 * screen and reports whether the app is in the background.
 */
package com.zalvefen.daxia.daxiatechdeviceapp.module.screenaweak;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.zalvefen.daxia.daxiatechdeviceapp.MainActivity;

import java.util.List;

public class ScreenAwakenModule  extends ReactContextBaseJavaModule {

    private static KeyguardManager.KeyguardLock  kl;
    private static KeyguardManager km;
    private Handler handler;
    private static PowerManager.WakeLock wl;
    private static PowerManager pm;
    private static ReactContext mContext;
    private static Context aContext;

    public ScreenAwakenModule(ReactApplicationContext reactContext, Context activityContext) {
        super(reactContext);
        aContext = activityContext;
        mContext = reactContext;
        // Bound to the main looper, so the delayed timeout restore in lockScreen runs on the main
        // thread.
        this.handler = new Handler(reactContext.getMainLooper());
        pm = (PowerManager) reactContext.getSystemService(Context.POWER_SERVICE);
        km = (KeyguardManager) reactContext.getSystemService(Context.KEYGUARD_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP makes acquiring turn the screen on, which is why the code acquires
        // and immediately releases it as a short wake pulse.
        wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
        kl = km.newKeyguardLock("unLock");
    }

    @ReactMethod
    public void moveAppToFront(){
        MainActivity.startMainActivity(mContext);
    }

    @ReactMethod
    public void unLockScreen() {
        unlockScreenInternal();
    }

    @ReactMethod
    public void lockScreen() {
        // Re-enabling undoes any earlier disableKeyguard on the same lock object, so the lock
        // screen returns once the screen goes off.
        kl.reenableKeyguard();
        if (wl.isHeld()){
            wl.release();
        }
        // Shorten the screen timeout so the screen turns off, then restore the previous value
        int defaultTurnOffTime = android.provider.Settings.System.getInt(getReactApplicationContext().getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        // Writing this system setting requires the app to hold permission to modify system
        // settings. The previous value falls back to 60000 ms if it was never set.
        android.provider.Settings.System.putInt(getReactApplicationContext().getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT, 1000);
        // For example, a previous timeout of 30000 ms becomes 1000 ms for three seconds and is
        // then written back. The event fires only after the restore, so JavaScript sees the
        // original timeout already in place.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                android.provider.Settings.System.putInt(getReactApplicationContext().getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT, defaultTurnOffTime);
                getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("lockScreenFinish", "");
            }
        }, 3000);

    }
    /**
     * Cases are tried in order: a locked keyguard gets a wake pulse, keyguard disable and activity
     * launch; an unlocked but dark screen gets only the pulse; a lit, unlocked screen with the app
     * not in front gets only the launch; otherwise nothing happens.
     */
    private static void unlockScreenInternal(){
        Log.e("abcd", km.isKeyguardLocked()+"    "+ isAppOnForeground());
        if (km.isKeyguardLocked()) {
            // The pulse is skipped while the lock is already held, so this path never releases a
            // hold taken elsewhere, such as one still held when lockScreen runs.
            if (!wl.isHeld()) {
                wl.acquire();
                wl.release();
            }
            //解锁键盘
            kl.disableKeyguard();
            MainActivity.startMainActivity(mContext);

        } else if (!pm.isScreenOn()) {
            //点亮屏幕
            if (!wl.isHeld()) {
                wl.acquire();
                wl.release();
            }
        } else if (!isAppOnForeground()){
            MainActivity.startMainActivity(mContext);
        }
    }

    @ReactMethod
    public void setFullScreen(boolean isFullScreen) {
        // Window flags are changed on the activity's UI thread, since the bridge method is not
        // called on it.
        getCurrentActivity().runOnUiThread(new Runnable() {
        public void run() {
            // True hides the navigation bar in immersive mode. False shows it again and keeps the
            // layout extending behind the system bars.
            if (isFullScreen) {
                getCurrentActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Hide nav bar
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE // Immersive mode
                );
            } else {
                getCurrentActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                );
            }
        }
    });
    }

    /**
     * Relies on the static locks and context set by the module constructor. Only the user-present
     * action does any work; it repeats the locked-keyguard branch of unlockScreenInternal.
     */
    public static class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            System.out.println(intent.getAction()+"   "+ km.isKeyguardLocked());
            /**
             * 监听亮屏
             */
            if (Intent.ACTION_SCREEN_ON.equals(action)) {

            }
            /**
             * 监听息屏
             */
            else if (Intent.ACTION_SCREEN_OFF.equals(action)) {

            }
            /**
             * 监听解锁
             */
            else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                if (!wl.isHeld()) {
                    wl.acquire();
                    wl.release();
                }
                //解锁键盘
                kl.disableKeyguard();
                MainActivity.startMainActivity(mContext);
            }
        }

    }


    /**
     * From Lollipop on, returns true if any foreground process lists this package. Before that, it
     * compares the package of the top task's activity.
     */
    public static boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isOnForeground = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : appProcess.pkgList) {
                        if (activeProcess.equals(mContext.getPackageName())) {
                            isOnForeground = true;
                        }
                    }
                }
            }
        } else {
            isOnForeground = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName().equals(mContext.getPackageName());
        }
        return isOnForeground;
    }

    /**
     * Computes the inverse of isAppOnForeground inline and passes that single boolean to the
     * JavaScript callback.
     */
    @ReactMethod
    public void isAppIsInBackground(Callback callback) {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isInBackground = true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(mContext.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        }else{
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(mContext.getPackageName())) {
                isInBackground = false;
            }
        }

        callback.invoke(isInBackground);
    }

    @Override
    public String getName() {
        // JavaScript must look the module up by this name.
        return "ScreenAwakenModule";
    }

}
