/*
 * Checks what a normal start leaves behind: module names in registration order, the started
 * activity as the modules' current one, and the main component named in the first call to JS.
 */
package com.zalvefen.daxia.daxiatechdeviceapp;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void startRegistersTheFifteenModulesAndTheCurrentActivity() {
        Js js = Js.start();
        List<String> names = new ArrayList<>();
        for (NativeModule module : js.context.getNativeModules()) {
            names.add(module.getName());
        }
        assertEquals(Arrays.asList("AlarmNotificationModule", "AudioModule", "EasemobLibrary", "FriendModule",
                "GroupLibrary", "ChatRoomModule", "FileUtilModule", "ReactContextBaseJavaModule", "LocationModule",
                "PLmodule", "ScreenAwakenModule", "LightModule", "ThirdApplicationModule", "WifiManagerModule",
                "XunfeiModule"), names);
        // LightModule stands for the modules here; its current activity is the one setup created.
        assertSame(js.activity, ((ReactContextBaseJavaModule) js.context.getNativeModule("LightModule")).getCurrentActivity());
        // Each recorded call keeps its argument array; the first one's first argument is the
        // component name.
        assertEquals("DaxiaTechDeviceApp", js.calls.get(0)[0]);
    }
}
