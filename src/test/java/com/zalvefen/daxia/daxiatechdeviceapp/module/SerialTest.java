/*
 * Tests the PL2303 serial module by shaping the USB state it sees: whether the device has USB host
 * support, whether a cable is attached, with which product id, and whether access is permitted.
 * Each case sets that state and re-runs initPl2302 through usb(). It then checks the map that an
 * open, write or read resolves with, or the message it rejects with.
 */
package com.zalvefen.daxia.daxiatechdeviceapp.module;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.zalvefen.daxia.daxiatechdeviceapp.Js;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SerialTest {
    private final Js js = Js.start();

    /**
     * Asks PLmodule for a reply to one method call.
     */
    private Js.Reply call(String method, Object... args) {
        return js.ask("PLmodule", method, args);
    }

    /** USB host support and, when attached, a PL2303 cable (Prolific's vendor id, the given product id). */
    private void usb(boolean host, Integer productId, boolean permission) {
        // The feature and the device must both be in place before initPl2302 runs, which is why
        // that call comes last.
        shadowOf(js.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, host);
        if (productId != null) {
            // The product id decides which chip the module sees, as the last test shows.
            UsbDevice cable = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x067B, productId, 0, 0, 0,
                    "Prolific", "USB-Serial", "1.0", new UsbConfiguration[0], "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
            shadowOf((UsbManager) js.app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(cable, permission);
        }
        js.call("PLmodule", "initPl2302");
    }

    @Test
    public void openWriteAndReadBackThroughTheCable() {
        usb(true, 0x2303, true);
        // A cable with host support, product id 0x2303 and permission is the case where opening is
        // expected to succeed.
        assertEquals(true, ((Map<?, ?>) call("openUsbSerial").value).get("isConnected"));
        Map<?, ?> written = (Map<?, ?>) call("writeDataToPl2303", "ABCDEFGHIJKL00123xyz").value;
        assertEquals(true, written.get("writeSuccess"));
        assertEquals("ABCDEFGHIJKL00123xyz", written.get("writeData"));
        Map<?, ?> read = (Map<?, ?>) call("readDataFromPl2302").value;
        assertEquals(true, read.get("readSuccess"));
        // The read is expected to find the written 20-character frame and return the number 123
        // from it.
        assertEquals(123, read.get("readData"));
        // The frame has been consumed, so a second read finds nothing.
        assertEquals("readData is a empty data", call("readDataFromPl2302").message);
        call("writeDataToPl2303", "ABCDE");
        // A five-character write is too short for a frame, so reading it rejects.
        assertEquals("readData is not a whole frame", call("readDataFromPl2302").message);
    }

    @Test
    public void readingAPortThatWasNeverOpenedRejects() {
        usb(true, 0x2303, true);
        // The cable is present and permitted, but without openUsbSerial the read rejects.
        assertEquals("readData failed", call("readDataFromPl2302").message);
    }

    /** The system fails to open the cable. */
    @Implements(UsbManager.class)
    public static class UsbManagerThatCannotOpen extends ShadowUsbManager {
        @Implementation
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            return null;
        }
    }

    @Test
    @Config(shadows = UsbManagerThatCannotOpen.class)
    public void aCableThatCannotBeOpenedRejects() {
        usb(true, 0x2303, true);
        assertEquals("cannot open, setting the baud rate failed", call("openUsbSerial").message);
    }

    @Test
    public void noUsbHostDropsTheDriver() {
        usb(false, 0x2303, true);
        // Without the host feature the driver is not kept, so open and write both reject with the
        // same message.
        assertEquals("mSerial is null", call("openUsbSerial").message);
        assertEquals("mSerial is null", call("writeDataToPl2303", "x").message);
    }

    @Test
    public void noCableNoPermissionOrAnotherChipRejectTheOpen() {
        // Each usb call re-initialises, so three setups are checked in turn: no cable, a cable
        // without permission, then an unsupported product id.
        usb(true, null, false);
        assertEquals("Connected failed, Please plug in PL2303 cable again!", call("openUsbSerial").message);
        usb(true, 0x2303, false);
        assertEquals("cannot open, maybe no permission", call("openUsbSerial").message);
        usb(true, 0x1234, true);
        assertEquals("cannot open, maybe this chip has no support, please use PL2303HXD / RA / EA chip",
                call("openUsbSerial").message);
    }
}
