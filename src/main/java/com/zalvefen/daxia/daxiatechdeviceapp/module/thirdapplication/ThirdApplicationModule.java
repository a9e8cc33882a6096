/*
 * Lets JS start another installed app by package name and fetch a device identifier, and holds two
 * broadcast receivers that forward system and package events to JS. The constructor stores the
 * React context in a static field. The nested receivers read that field, so they emit only once a
 * module has been built, and they check it for null first. A launch first confirms the package
 * exists, then finds its launcher activity and starts it in a new task. The identifier returns to
 * JS as JSON text through a callback.
 */
package com.zalvefen.daxia.daxiatechdeviceapp.module.thirdapplication;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.zalvefen.daxia.daxiatechdeviceapp.MainActivity;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.List;

/*
 * 描述： 本地app 跳转
 * */
public class ThirdApplicationModule extends ReactContextBaseJavaModule {
    /**
     * Static so the static nested receivers, which hold no module reference, can reach the JS
     * bridge. Each constructor call overwrites it, so the latest module's context is used.
     */
    private static ReactApplicationContext reactApplicationContext;

    public ThirdApplicationModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactApplicationContext = reactContext;
    }

    @ReactMethod
    public void openThirdApplication(String packageName) {
        PackageManager packageManager = getReactApplicationContext().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Flags 0 make this only an existence check. An unknown package throws
            // NameNotFoundException, which leaves packageInfo null, and the method returns without
            // starting anything.
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return;
        }
        // Asks only for MAIN/LAUNCHER activities of this one package; a package without such an
        // activity gives an empty list, and nothing starts.
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageInfo.packageName);
        List<ResolveInfo> resolveInfoList = getReactApplicationContext().getPackageManager()
                .queryIntentActivities(resolveIntent, 0);
        // If several launcher activities match, the first one the PackageManager returns is used.
        ResolveInfo resolveInfo = resolveInfoList.isEmpty() ? null : resolveInfoList.iterator().next();
        if (resolveInfo != null) {
            String activityPackageName = resolveInfo.activityInfo.packageName;
            String className = resolveInfo.activityInfo.name;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            //设置ComponentName参数1:packageName参数2:启动Activity的类名
            ComponentName cn = new ComponentName(activityPackageName, className);
            intent.setComponent(cn);
            // The start goes through the application context rather than an Activity, and such a
            // start needs FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getReactApplicationContext().startActivity(intent);
        }
    }

    @ReactMethod
    private void getDeviceInfo(Callback callback) {
        try {
            JSONObject json = new JSONObject();
            String androidID = Settings.Secure.getString(getReactApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            // Falls back to the telephony device id only when ANDROID_ID is empty and
            // READ_PHONE_STATE is granted. Otherwise, or when the system still refuses the device
            // id, the possibly empty ANDROID_ID is sent as is.
            if (TextUtils.isEmpty(androidID)) {
                TelephonyManager mTelephonyManager =
                        (TelephonyManager) getReactApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                if (checkPermission(getReactApplicationContext(), "android.permission.READ_PHONE_STATE")) {
                    try {
                        androidID = mTelephonyManager.getDeviceId();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
            }
            // With org.json, putting a null value removes the key, so a null id yields "{}".
            json.put("device_id", androidID);
            callback.invoke(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reports whether this app holds the permission. On Android 6.0 and later it calls
     * Context.checkSelfPermission through reflection and counts any reflection failure as not
     * granted. Earlier releases ask the PackageManager about the app's own package.
     */
    private boolean checkPermission(Context context, String permission) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class<?> clazz = Class.forName("android.content.Context");
                Method method = clazz.getMethod("checkSelfPermission", String.class);
                // checkSelfPermission returns PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1),
                // unboxed here from the reflected Integer.
                int checkResult = (Integer) method.invoke(context, permission);
                if (checkResult == PackageManager.PERMISSION_GRANTED) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (Exception e) {
                result = false;
            }
        } else {
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        }
        return result;
    }


    @Override
    public String getName() {
        return "ThirdApplicationModule";
    }

    /**
     * 接受系统广播的内部类
     */
    public static class SystemStatusReceiver extends BroadcastReceiver {

        /**
         * Sends battery level and shutdown to JS, and opens MainActivity once boot completes. The
         * first two depend on a module having set the static context.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Adding "" only guards the log against a null action; the comparisons below use the
            // raw action.
            Log.e("intent.getAction", intent.getAction() + "");
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {//如果捕捉到的action是ACTION_BATTERY_CHANGED
                int level = intent.getIntExtra("level", 0);//获取当前电量
                int scale = intent.getIntExtra("scale", 100);//获取手机最大电量
                if (reactApplicationContext != null) {
                    // Level becomes a percentage using float math: level 45 of scale 50 gives
                    // 45*100/50, emitted as "90.0". A missing level gives "0.0", and a missing
                    // scale falls back to 100, leaving level unchanged.
                    reactApplicationContext.getJSModule(RCTDeviceEventEmitter.class)
                            .emit("SystemBatteryChange", String.valueOf((float) level * 100 / scale));
                }
            } else if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
                if (reactApplicationContext != null) {
                    // The shutdown event carries no payload.
                    reactApplicationContext.getJSModule(RCTDeviceEventEmitter.class)
                            .emit("SystemShutDown", null);
                }
            } else if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
                Log.e("开机", "开机");

                // The receiver's context is not an Activity, so the start below relies on
                // FLAG_ACTIVITY_NEW_TASK.
                Intent mBootIntent = new Intent(context, MainActivity.class);

                mBootIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                //FLAG_ACTIVITY_NEW_TASK
                //如果设置，这个Activity将会启动在一个新的task上。
                // 如果一个task已经在运行这个activity的话，那么，再也不会开启新的task了，
                //而是将这个task拉到前台，呈现给用户。

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                }
                context.startActivity(mBootIntent);
            }
        }
    }

    /**
     * 接受app安装 卸载 等第三方app的广播的内部类
     */
    public static class AppInstallReceiver extends BroadcastReceiver {
        /**
         * Same value as the top-level receiver's constant; nothing in this class reads it.
         */
        public static final String broadcast_action = "com.zalvefen.daxiatech.ThirdAppReceiver";

        /**
         * Works like the top-level AppInstallReceiver, with two differences: the context comes
         * from the module's static field and is null-checked, and the install event also carries
         * the app label.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Log.d("AppInstallReceiver", "AppInstallReceiver ===================> intent is null");
                return;
            }
            String intentAction = intent.getAction();
            if (intentAction == null || intentAction.equals("")) {
                return;
            }
            Log.d("intent.getAction()", intent.getAction());
            // The three checks are independent ifs. Each broadcast carries one action, so at most
            // one branch runs. An update sends removed and added with EXTRA_REPLACING, then
            // replaced: only the replaced one reaches JS.
            boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED") && !replacing) {
                Log.d("111112", "111112");
                String packageName = intent.getData().getSchemeSpecificPart();
                // Looks up the label users see; if the package cannot be found, labelName stays
                // null and packageLabel goes to JS as null.
                PackageManager packageManager = context.getPackageManager();
                String labelName = null;
                try {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    labelName = packageManager.getApplicationLabel(applicationInfo).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // Payload such as {packageName: "com.example.app", packageLabel: "Example"}.
                // onAppInstall listeners get a map here, while the top-level receiver sends the
                // bare name string.
                WritableMap writableMap = new WritableNativeMap();
                writableMap.putString("packageName", packageName);
                writableMap.putString("packageLabel", labelName);
                Log.d("安装成功", "安装成功,包名" + packageName + ",应用名:" + labelName);
                if (reactApplicationContext != null) {
                    reactApplicationContext.getJSModule(RCTDeviceEventEmitter.class)
                            .emit("onAppInstall", writableMap);
                }
            }
            if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED") && !replacing) {
                Log.d("111113", "111113");
                // Removal sends only the name string, with no label lookup.
                String packageName = intent.getData().getSchemeSpecificPart();
                Log.d("卸载成功", "卸载成功" + packageName);
                if (reactApplicationContext != null) {
                    reactApplicationContext.getJSModule(RCTDeviceEventEmitter.class)
                            .emit("onAppUnInstall", packageName);
                }
            }

            if (intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")) {
                Log.d("111114", "111114");
                String packageName = intent.getData().getSchemeSpecificPart();
                Log.d("替换成功", "替换成功" + packageName);
                // Every PACKAGE_REPLACED broadcast reaches JS as onAppUnReplace with the bare
                // package name.
                if (reactApplicationContext != null) {
                    reactApplicationContext.getJSModule(RCTDeviceEventEmitter.class)
                            .emit("onAppUnReplace", packageName);
                }
            }
        }
    }
}
