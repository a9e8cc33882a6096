/*
 * Gives React Native JS read and write access to the system screen brightness setting. The read
 * returns the value as a string through a callback. On Android 6.0 and later, a write needs the
 * write-settings permission; without it, the screen for granting that permission opens, the value
 * is dropped, and JS has to call again afterwards.
 */
package com.zalvefen.daxia.daxiatechdeviceapp.module.screenlight;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/*
* 描述： 背光控制组件
* */
public class LightModule extends ReactContextBaseJavaModule {
    public LightModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void getScreenLight(Callback callback) {
        // A missing setting yields 125; appending "" turns the int into text, so 200 reaches JS as
        // "200".
        callback.invoke(Settings.System.getInt(getReactApplicationContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 125) + "");
    }

    @ReactMethod
    public void setScreenLight(int screenLight) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(getReactApplicationContext())) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getReactApplicationContext().getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getReactApplicationContext().startActivity(intent);
                } else {
                    // The value is stored as given; nothing here limits it to a range.
                    Settings.System.putInt(getReactApplicationContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, screenLight);
                }
            } else {
                Settings.System.putInt(getReactApplicationContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, screenLight);
            }
        } catch (Exception e) {
            // Failures are only printed, and JS gets no signal.
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return "LightModule";
    }
}
