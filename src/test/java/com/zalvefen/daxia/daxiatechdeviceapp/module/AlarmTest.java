/*
 * Tests the alarm path end to end through Robolectric's shadow alarm manager: scheduling by index,
 * firing, and what the fired alarm does. With the module's context in place, a fired alarm reaches
 * JS as an AlarmAction event. With it cleared, the alarm opens MainActivity, whose launch options
 * carry the alarm's payload. The notification helpers and the battery-exemption request at start
 * are checked alongside.
 */
package com.zalvefen.daxia.daxiatechdeviceapp.module;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;

import com.zalvefen.daxia.daxiatechdeviceapp.Js;
import com.zalvefen.daxia.daxiatechdeviceapp.MainActivity;
import com.zalvefen.daxia.daxiatechdeviceapp.module.alarm.AlarmNotificationModule;
import com.zalvefen.daxia.daxiatechdeviceapp.module.alarm.AlarmUtils;
import com.zalvefen.daxia.daxiatechdeviceapp.module.alarm.NotifyUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    /**
     * The application's AlarmManager, the same one the module schedules on, so the alarms it sets
     * are visible here.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));

    private void fire() {
        // Fires the earliest scheduled alarm and idles the main looper so the resulting
        // broadcast's work runs; a test must have scheduled one first.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startAsksForTheBatteryExemptionOnlyWhenNotExempt() {
        Intent request = shadowOf(Js.start().activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:" + RuntimeEnvironment.getApplication().getPackageName(), request.getDataString());
        Context app = RuntimeEnvironment.getApplication();
        // Once the package counts as exempt, a fresh start asks for nothing.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        assertNull(shadowOf(Js.start().activity).getNextStartedActivityForResult());
    }

    @Test
    public void notificationsArePostedWithTheAppIconAndCleared() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A non-empty sound string becomes the notification sound; the empty one on the next line
        // falls back to the default sound, light and vibration set.
        NotifyUtil.createNotification(app, 1, "Title", "Text", "content://media/internal/audio/media/7");
        NotifyUtil.createNotification(app, 2, "Other", "More", "");
        Notification own = shadowOf(manager).getNotification(1);
        assertEquals("Title", own.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", own.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getApplicationInfo().icon, own.icon);
        assertEquals("content://media/internal/audio/media/7", own.sound.toString());
        assertEquals(Notification.DEFAULT_ALL, shadowOf(manager).getNotification(2).defaults);
        // Clearing by id removes only that notification; clearAll then removes the rest.
        NotifyUtil.clearNotification(app, 1);
        assertNull(shadowOf(manager).getNotification(1));
        NotifyUtil.clearAllNotification(app);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void alarmFiresAsAlarmActionAndTheSameIndexReplacesIt() {
        Js js = Js.start();
        js.call("AlarmNotificationModule", "createAlarm", 7, "60000", "{\"a\":1}");
        // Same index 7 with a 1000 ms delay and a new payload: the earlier 60000 ms alarm is
        // replaced, not kept beside it.
        js.call("AlarmNotificationModule", "createAlarm", 7, "1000", "{\"a\":2}");
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The trigger time is now plus the delay, so 1000 ms puts it at most 1000 ms ahead of this
        // later clock reading.
        long due = alarms.peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(due > 0 && due <= 1000);
        fire();
        Map<?, ?> event = (Map<?, ?>) js.last("AlarmAction");
        assertEquals(7, event.get("index"));
        assertEquals("{\"a\":2}", event.get("jsonString"));
    }

    @Test
    public void repeatingAlarmRepeatsAtItsIntervalAndCancelLeavesNothing() {
        Js js = Js.start();
        // Index 3, first trigger after 1000 ms, then every 5000 ms, with an empty JSON payload.
        js.call("AlarmNotificationModule", "createAlarmRepeating", 3, "1000", "5000", "{}");
        assertEquals(5000, alarms.peekNextScheduledAlarm().getIntervalMs());
        // Cancelling needs only the index.
        js.call("AlarmNotificationModule", "cancelAlarm", 3);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void alarmWithNoModuleOpensMainActivityWithItsPayload() throws Exception {
        Js js = new Js();
        Field bridge = AlarmNotificationModule.class.getDeclaredField("reactApplicationContext");
        bridge.setAccessible(true);
        // Clearing the static context field makes the fired alarm take its no-module branch.
        bridge.set(null, null);
        AlarmUtils.createAlarm(js.app, 4, 1000, "{\"b\":4}");
        fire();
        Intent started = shadowOf(js.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Starting the activity from that intent sends its launch options as the second argument
        // of the first JS call.
        Robolectric.buildActivity(MainActivity.class, started).setup();
        Map<?, ?> launchOptions = (Map<?, ?>) js.calls.get(0)[1];
        assertEquals(4, launchOptions.get("index"));
        assertEquals("{\"b\":4}", launchOptions.get("jsonString"));
        // With no context set, nothing reaches JS as AlarmAction.
        assertTrue(js.events("AlarmAction").isEmpty());
    }
}
