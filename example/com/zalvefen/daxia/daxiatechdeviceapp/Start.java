/*
 * Drives one startup of the app from a plain main method. main runs the nested Robolectric test
 * through JUnitCore. That test fetches the ReactContext from the application, hooks a printer onto
 * everything sent to JS, then builds MainActivity and calls modules by name. Each step prints as
 * it goes, so the console shows module names, JS-bound calls, the alarm's event and the readDir
 * outcome, in that order.
 */
package com.zalvefen.daxia.daxiatechdeviceapp;

import android.app.AlarmManager;
import android.content.Context;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric (its Android host here) and plays a short JS side: it lists
 * the registered modules, sets an alarm and lets the clock run until it fires, and reads the
 * recordings folder.
 */
public class Start {

    @RunWith(RobolectricTestRunner.class)
    public static class App {
        @Test
        public void run() {
            ReactContext context = ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactContext();
            // The printer is set before the activity is built, so the calls JS receives during
            // setup, such as the start of the main component, are printed too.
            context.setJSReceiver((module, method, args) ->
                    System.out.println("JS <- " + module + "." + method + " " + Arrays.toString(args)));
            Robolectric.buildActivity(MainActivity.class).setup();

            for (NativeModule module : context.getNativeModules()) {
                System.out.println("module " + module.getName());
            }

            // Index 1, a delay of 2000 ms given as a string, and a JSON payload that comes back
            // with the alarm's event.
            context.callNativeMethod("AlarmNotificationModule", "createAlarm", 1, "2000", "{\"title\":\"wake up\"}");
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
            // The due alarm is fired explicitly through the shadow; the idle after it runs the
            // resulting broadcast on the main looper.
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            ShadowLooper.idleMainLooper();

            context.callNativeMethod("FileUtilModule", "readDir", new Promise() {
                @Override
                public void resolve(Object value) {
                    System.out.println("readDir resolved " + value);
                }

                @Override
                public void reject(String code, String message, Throwable throwable) {
                    System.out.println("readDir rejected " + code + " " + message);
                }
            });
        }
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(App.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // Exit status is 0 only when every test passed and 1 otherwise, after each failure's trace
        // is printed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
