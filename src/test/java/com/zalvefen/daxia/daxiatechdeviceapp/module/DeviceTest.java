/*
 * Drives the device-facing modules the way JS calls them and checks the result on Robolectric's
 * shadowed system services. Each test gets a freshly started app, with the start's battery request
 * already drained from the activity's queue. Modules start activities from either the application
 * or the activity, so nextStarted looks in both. appInFront writes the running-process list that
 * the foreground checks read. Results come back through Js.Reply for promises and callbacks, or
 * through the events Js records.
 */
package com.zalvefen.daxia.daxiatechdeviceapp.module;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.media.AudioManager;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import com.zalvefen.daxia.daxiatechdeviceapp.Js;
import com.zalvefen.daxia.daxiatechdeviceapp.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * JUnit builds a new instance for each test, so each test starts its own app.
     */
    private final Js js = Js.start();

    {
        // Runs after the field above because it comes later in the class, so the queue is empty
        // when a test begins.
        shadowOf(js.activity).getNextStartedActivity(); // the battery-optimisation request of the start
    }

    /** Robolectric's geocoder takes its addresses per instance; LocationModule makes its own. */
    @Implements(Geocoder.class)
    public static class GeocoderWithCity {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLocality(latitude > 0 ? "Hangzhou" : null);
            return latitude > 0 ? Collections.singletonList(address) : Collections.emptyList();
        }
    }

    private Intent nextStarted() {
        Intent intent = shadowOf(js.app).getNextStartedActivity();
        // The application's queue is checked first, then the activity's.
        return intent != null ? intent : shadowOf(js.activity).getNextStartedActivity();
    }

    private boolean mainActivityStarted() {
        Intent intent = nextStarted();
        return intent != null && MainActivity.class.getName().equals(intent.getComponent().getClassName());
    }

    @Test
    public void volumeIsReadAndSetOnTheMusicStream() {
        // Volume 5 on the music stream, which is also what getVideoMaxAndCurrentVolume reads.
        js.call("AudioModule", "setVideoVolume", 5);
        Js.Reply reply = new Js.Reply();
        // The Reply serves as the callback and receives a map with currentVolume and maxVolume.
        js.call("AudioModule", "getVideoMaxAndCurrentVolume", reply);
        AudioManager audio = (AudioManager) js.app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(5, ((Map<?, ?>) reply.value).get("currentVolume"));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), ((Map<?, ?>) reply.value).get("maxVolume"));
    }

    @Test
    public void settingsChangesReachJsOnlyWhileTheVolumeListenerIsRegistered() {
        js.call("AudioModule", "registerVolumeChangeListener");
        // With the host paused the listener still reports, so it is not tied to the activity being
        // in front.
        js.context.onHostPause(js.activity);
        js.call("AudioModule", "setVideoVolume", 3);
        // The volume_music settings URI is what the listener observes; notifying it makes the
        // module read the current volume and emit it.
        js.app.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music"), null);
        Js.idle();
        assertEquals(3, ((Map<?, ?>) js.last("volumeChangeListener")).get("currVolume"));
        js.call("AudioModule", "unRegisterVolumeChangeListener");
        js.app.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music"), null);
        Js.idle();
        // Only the event from before unregistering arrived; setVideoVolume on its own emits
        // nothing.
        assertEquals(1, js.events("volumeChangeListener").size());
    }

    @Test
    public void screenLightIsReadAndWrittenOnlyWithTheWriteSettingsGrant() {
        Js.Reply reply = new Js.Reply();
        js.call("LightModule", "getScreenLight", reply);
        // Brightness comes back as a string.
        assertEquals("125", reply.value);
        AppOpsManager appOps = (AppOpsManager) js.app.getSystemService(Context.APP_OPS_SERVICE);
        // With the write-settings op denied, setScreenLight opens the grant screen for this
        // package instead of writing.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), js.app.getPackageName(), AppOpsManager.MODE_ERRORED);
        js.call("LightModule", "setScreenLight", 80);
        Intent grant = nextStarted();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, grant.getAction());
        assertEquals("package:" + js.app.getPackageName(), grant.getDataString());
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), js.app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        js.call("LightModule", "setScreenLight", 80);
        // The same Reply is reused; the new value replaces the old one.
        js.call("LightModule", "getScreenLight", reply);
        assertEquals("80", reply.value);
    }

    @Test
    public void luxComesFromTheLightSensorAfterInitAndRegister() {
        // This is the light-sensor module's reported name; getLux gives -1 before any reading.
        assertEquals(-1f, (float) js.call("ReactContextBaseJavaModule", "getLux"), 0f);
        // Unregistering before init and with no sensor does not throw.
        js.call("ReactContextBaseJavaModule", "unbRegisterSensorManagerListener");
        SensorManager sensors = (SensorManager) js.app.getSystemService(Context.SENSOR_SERVICE);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        // The sensor must exist before initSensorManager, which looks it up; registering then
        // attaches the listener.
        shadowOf(sensors).addSensor(light);
        js.call("ReactContextBaseJavaModule", "initSensorManager");
        js.call("ReactContextBaseJavaModule", "registerSensorManagerListener");
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[]{321f}).build());
        // The event's first value becomes the lux.
        assertEquals(321f, (float) js.call("ReactContextBaseJavaModule", "getLux"), 0f);
        js.call("ReactContextBaseJavaModule", "unbRegisterSensorManagerListener");
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    @Config(shadows = GeocoderWithCity.class)
    public void cityComesFromTheGeocoderAndNoAddressRejects() {
        Js.Reply reply = new Js.Reply();
        // Coordinates go in as strings; a negative latitude yields no address, and the promise is
        // rejected with this message.
        js.call("LocationModule", "getCityByLatLng", "-30.27", "120.15", reply);
        assertEquals("addressList is a null object", reply.message);
        reply = new Js.Reply();
        js.call("LocationModule", "getCityByLatLng", "30.27", "120.15", reply);
        assertEquals("Hangzhou", ((Map<?, ?>) reply.value).get("city"));
    }

    @Test
    public void wifiSettingsOpenEvenWithTheAppInTheBackground() {
        // The module does not depend on a resumed activity to start the settings screen.
        js.context.onHostPause(js.activity);
        js.call("WifiManagerModule", "gotoSystenSetting");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted().getAction());
    }

    private void appInFront(boolean inFront) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // A single foreground process whose package list holds either this app's package or
        // another one.
        process.pkgList = new String[]{inFront ? js.app.getPackageName() : "other.app"};
        shadowOf((ActivityManager) js.app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    @Test
    public void moveAppToFrontAndUnlockScreenBranches() {
        js.call("ScreenAwakenModule", "moveAppToFront");
        assertTrue(mainActivityStarted());
        KeyguardManager keyguard = (KeyguardManager) js.app.getSystemService(Context.KEYGUARD_SERVICE);
        PowerManager power = (PowerManager) js.app.getSystemService(Context.POWER_SERVICE);
        // A locked keyguard makes unLockScreen bring MainActivity forward.
        shadowOf(keyguard).setKeyguardLocked(true);
        js.call("ScreenAwakenModule", "unLockScreen");
        assertTrue(mainActivityStarted());
        shadowOf(keyguard).setKeyguardLocked(false);
        // Unlocked but screen off: the wake lock is acquired once more and no activity starts.
        shadowOf(power).setIsScreenOn(false);
        int timesHeld = shadowOf(ShadowPowerManager.getLatestWakeLock()).getTimesHeld();
        js.call("ScreenAwakenModule", "unLockScreen");
        assertFalse(mainActivityStarted());
        assertEquals(timesHeld + 1, shadowOf(ShadowPowerManager.getLatestWakeLock()).getTimesHeld());
        // Screen on and app in front: nothing is started.
        shadowOf(power).setIsScreenOn(true);
        appInFront(true);
        js.call("ScreenAwakenModule", "unLockScreen");
        assertFalse(mainActivityStarted());
        // Screen on but another app in front: MainActivity is brought forward.
        appInFront(false);
        js.call("ScreenAwakenModule", "unLockScreen");
        assertTrue(mainActivityStarted());
    }

    @Test
    public void lockScreenShortensTheTimeoutAndRestoresItThreeSecondsLater() {
        // A 30-second timeout to be restored.
        Settings.System.putInt(js.app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        js.context.onHostPause(js.activity);
        js.call("ScreenAwakenModule", "lockScreen");
        // lockScreen drops the timeout to 1000 ms at once, and no finish event has been sent yet.
        assertEquals(1000, Settings.System.getInt(js.app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
        assertNull(js.last("lockScreenFinish"));
        // Three seconds later the old 30000 ms comes back and lockScreenFinish is sent with an
        // empty string.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(30000, Settings.System.getInt(js.app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
        assertEquals("", js.last("lockScreenFinish"));
    }

    @Test
    public void fullScreenFlagsAndBackgroundCheck() {
        View decor = js.activity.getWindow().getDecorView();
        js.call("ScreenAwakenModule", "setFullScreen", true);
        // Full screen hides navigation and sets immersive mode with a stable layout.
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE, decor.getSystemUiVisibility());
        js.call("ScreenAwakenModule", "setFullScreen", false);
        // Leaving full screen keeps the stable, navigation-hiding layout flags but adds
        // LAYOUT_FULLSCREEN instead of hiding the navigation.
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, decor.getSystemUiVisibility());
        Js.Reply reply = new Js.Reply();
        appInFront(true);
        // With this package in the foreground process, the app is not in the background.
        js.call("ScreenAwakenModule", "isAppIsInBackground", reply);
        assertEquals(false, reply.value);
        appInFront(false);
        js.call("ScreenAwakenModule", "isAppIsInBackground", reply);
        assertEquals(true, reply.value);
    }

    @Test
    public void userPresentBringsMainActivityForward() {
        // An unlock broadcast alone makes the app start MainActivity.
        js.app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Js.idle();
        assertTrue(mainActivityStarted());
    }

    @Test
    public void isScreenOnResolvesABoolean() {
        Js.Reply reply = new Js.Reply();
        shadowOf((PowerManager) js.app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
        // Here the Reply acts as a promise and resolves with false for a screen reported off.
        js.call("XunfeiModule", "isScreenOn", reply);
        assertEquals(false, reply.value);
    }
}
