/*
 * Lists the native modules in a fixed order, each built on the same context; ScreenAwakenModule
 * takes it twice. That order is what the context reports as its module list, and AppTest asserts
 * it name by name, so adding, removing or moving a module means updating that test. JS reaches
 * each module by the name the module reports, which is not always its class name.
 */
package com.zalvefen.daxia.daxiatechdeviceapp.module;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.zalvefen.daxia.daxiatechdeviceapp.module.alarm.AlarmNotificationModule;
import com.zalvefen.daxia.daxiatechdeviceapp.module.audiomanager.AudioModule;
import com.zalvefen.daxia.daxiatechdeviceapp.module.exsemob.ChatRoomModule;
import com.zalvefen.daxia.daxiatechdeviceapp.module.exsemob.EasemobModule;
import com.zalvefen.daxia.daxiatechdeviceapp.module.exsemob.FriendModule;
import com.zalvefen.daxia.daxiatechdeviceapp.module.exsemob.GroupModule;
import com.zalvefen.daxia.daxiatechdeviceapp.module.fileutil.FileUtilModule;
import com.zalvefen.daxia.daxiatechdeviceapp.module.lightlensormanager.LightSensorManagerModule;
import com.zalvefen.daxia.daxiatechdeviceapp.module.location.LocationModule;
import com.zalvefen.daxia.daxiatechdeviceapp.module.pl.Plmodule;
import com.zalvefen.daxia.daxiatechdeviceapp.module.screenaweak.ScreenAwakenModule;
import com.zalvefen.daxia.daxiatechdeviceapp.module.screenlight.LightModule;
import com.zalvefen.daxia.daxiatechdeviceapp.module.thirdapplication.ThirdApplicationModule;
import com.zalvefen.daxia.daxiatechdeviceapp.module.wifimanager.WifiManagerModule;
import com.zalvefen.daxia.daxiatechdeviceapp.module.xunfei.XunfeiModule;

import java.util.Arrays;
import java.util.List;

/**
 * Creates each of the app's native modules once, for the host's one ReactApplicationContext.
 */
public class DeviceAppPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // AppTest shows the reported names in this order. LightSensorManagerModule reports
        // "ReactContextBaseJavaModule", EasemobModule "EasemobLibrary", GroupModule "GroupLibrary"
        // and Plmodule "PLmodule", and JS calls must use those names. Arrays.asList gives a
        // fixed-size list.
        return Arrays.<NativeModule>asList(
                new AlarmNotificationModule(reactContext),
                new AudioModule(reactContext),
                new EasemobModule(reactContext),
                new FriendModule(reactContext),
                new GroupModule(reactContext),
                new ChatRoomModule(reactContext),
                new FileUtilModule(reactContext),
                new LightSensorManagerModule(reactContext),
                new LocationModule(reactContext),
                new Plmodule(reactContext),
                new ScreenAwakenModule(reactContext, reactContext),
                new LightModule(reactContext),
                new ThirdApplicationModule(reactContext),
                new WifiManagerModule(reactContext),
                new XunfeiModule(reactContext));
    }
}
