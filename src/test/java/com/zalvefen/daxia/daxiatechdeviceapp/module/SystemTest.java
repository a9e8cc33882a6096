/*
 * Tests the system-facing modules: launching another installed app, reporting the device id, and
 * turning battery, shutdown, boot and package broadcasts into JS events or started activities.
 * Packages are faked in the shadow package manager with a launcher activity so that launch intents
 * resolve. Broadcasts are sent on the application, and Js.idle() runs the pending work before
 * events are read with js.events and js.last.
 */
package com.zalvefen.daxia.daxiatechdeviceapp.module;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;

import com.zalvefen.daxia.daxiatechdeviceapp.Js;
import com.zalvefen.daxia.daxiatechdeviceapp.MainActivity;
import com.facebook.react.bridge.ReactApplicationContext;
import com.zalvefen.daxia.daxiatechdeviceapp.module.thirdapplication.AppInstallReceiver;
import com.zalvefen.daxia.daxiatechdeviceapp.module.thirdapplication.ThirdApplicationModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SystemTest {
    private final Js js = Js.start();

    {
        // Draining it here means each later getNextStartedActivity sees only what a test starts.
        shadowOf(js.activity).getNextStartedActivity(); // the battery-optimisation request of the start
    }

    /**
     * Installs a package with a label and one activity filtered for MAIN and LAUNCHER, which a
     * launch-intent lookup for the package needs in order to find it.
     */
    private void install(String packageName, String label) {
        ShadowPackageManager packages = shadowOf(js.app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        packages.installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
    }

    @Test
    public void openThirdApplicationStartsItsLauncherActivity() throws Exception {
        install("com.other.app", "Other");
        // Pauses the host activity; the test then looks for the start on the application instead.
        js.context.onHostPause(js.activity);
        js.call("ThirdApplicationModule", "openThirdApplication", "com.unknown.app");
        // A package that is not installed starts nothing.
        assertNull(shadowOf(js.app).getNextStartedActivity());
        js.call("ThirdApplicationModule", "openThirdApplication", "com.other.app");
        assertEquals("com.other.app.Main", shadowOf(js.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deviceInfoCarriesTheAndroidId() {
        // Sets the value the module reads for ANDROID_ID.
        Settings.Secure.putString(js.app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        Js.Reply reply = new Js.Reply();
        js.call("ThirdApplicationModule", "getDeviceInfo", reply);
        // The reply is a JSON string holding only device_id.
        assertEquals("{\"device_id\":\"a1b2c3\"}", reply.value);
    }

    @Test
    public void batteryShutdownAndBootBroadcasts() {
        // Level 45 of scale 50 gives 45 / 50 * 100 = 90.0, reported as the string "90.0".
        js.app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        js.app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        js.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Js.idle();
        assertEquals("90.0", js.last("SystemBatteryChange"));
        assertEquals(1, js.events("SystemShutDown").size());
        // Boot completed is expected to start MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(js.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void packageBroadcastsReachJs() {
        install("com.other.app", "Other");
        // Robolectric registers manifest receivers by their actions only: give the filter the
        // manifest's data scheme, as a device does, so that package broadcasts match it
        for (ShadowApplication.Wrapper wrapper : shadowOf(js.app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof ThirdApplicationModule.AppInstallReceiver) {
                wrapper.getIntentFilter().addDataScheme("package");
            }
        }
        Uri data = Uri.parse("package:com.other.app");
        // An update: removed and added, both replacing, then replaced
        Intent removedForUpdate = new Intent(Intent.ACTION_PACKAGE_REMOVED, data).putExtra(Intent.EXTRA_REPLACING, true);
        js.app.sendBroadcast(removedForUpdate);
        js.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, data).putExtra(Intent.EXTRA_REPLACING, true));
        js.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, data));
        // Fed straight to the separate AppInstallReceiver class, not through registration, with
        // the same replacing removal.
        new AppInstallReceiver((ReactApplicationContext) js.context).onReceive(js.app, removedForUpdate);
        Js.idle();
        // Removals and additions flagged as replacing must raise neither an install nor an
        // uninstall event; only the replaced broadcast reports, with the package name.
        assertTrue(js.events("onAppInstall").isEmpty());
        assertTrue(js.events("onAppUnInstall").isEmpty());
        assertEquals("com.other.app", js.last("onAppUnReplace"));
        // Without the replacing extra, each broadcast raises its own event.
        js.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, data));
        js.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, data));
        js.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, data));
        Js.idle();
        Map<?, ?> installed = (Map<?, ?>) js.last("onAppInstall");
        assertEquals("com.other.app", installed.get("packageName"));
        // The label comes from the nonLocalizedLabel set in install.
        assertEquals("Other", installed.get("packageLabel"));
        assertEquals("com.other.app", js.last("onAppUnInstall"));
        assertEquals("com.other.app", js.last("onAppUnReplace"));
    }
}
