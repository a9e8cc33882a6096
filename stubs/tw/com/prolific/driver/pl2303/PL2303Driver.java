// Stand-in for Prolific's PL2303 USB serial driver (a vendor jar that no registry serves). It finds
// and opens the cable through Android's USB host API; the cable's far end is a loopback plug, so
// read returns the bytes that write sent.
package tw.com.prolific.driver.pl2303;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import java.io.ByteArrayOutputStream;

public class PL2303Driver {
    private static final int PROLIFIC_VENDOR_ID = 0x067B;
    private static final int PL2303_PRODUCT_ID = 0x2303;

    /**
     * Only 115200 baud exists in this stub; the real driver's BaudRate enum offers many rates.
     */
    public enum BaudRate { B115200 }

    private final UsbManager mManager;
    private final Context mContext;
    private final String mPermissionAction;
    private UsbDevice mDevice;
    private UsbDeviceConnection mConnection;
    private byte[] mLoopback = new byte[0];

    public PL2303Driver(UsbManager manager, Context context, String permissionAction) {
        mManager = manager;
        mContext = context;
        mPermissionAction = permissionAction;
    }

    public boolean PL2303USBFeatureSupported() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
    }

    public boolean enumerate() {
        for (UsbDevice device : mManager.getDeviceList().values()) {
            if (device.getVendorId() == PROLIFIC_VENDOR_ID) {
                mDevice = device;
                if (!mManager.hasPermission(device)) {
                    mManager.requestPermission(device, PendingIntent.getBroadcast(mContext, 0,
                            new Intent(mPermissionAction), PendingIntent.FLAG_IMMUTABLE));
                }
                return true;
            }
        }
        return false;
    }

    public boolean isConnected() {
        return mDevice != null;
    }

    public boolean PL2303Device_IsHasPermission() {
        return mDevice != null && mManager.hasPermission(mDevice);
    }

    public boolean PL2303Device_IsSupportChip() {
        return mDevice != null && mDevice.getProductId() == PL2303_PRODUCT_ID;
    }

    /**
     * The baud rate and timeout are ignored and the chip's line settings are never set; the real
     * driver configures the serial line at the given rate.
     */
    public boolean InitByBaudRate(BaudRate baudRate, int timeoutMs) {
        if (!PL2303Device_IsHasPermission() || !PL2303Device_IsSupportChip()) {
            return false;
        }
        mConnection = mManager.openDevice(mDevice);
        return mConnection != null;
    }

    public int write(byte[] buf, int length) {
        if (mConnection == null) {
            return -1;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(mLoopback, 0, mLoopback.length);
        out.write(buf, 0, length);
        mLoopback = out.toByteArray();
        return length;
    }

    public int read(byte[] buf) {
        if (mConnection == null) {
            return -1;
        }
        int n = Math.min(buf.length, mLoopback.length);
        System.arraycopy(mLoopback, 0, buf, 0, n);
        byte[] rest = new byte[mLoopback.length - n];
        System.arraycopy(mLoopback, n, rest, 0, rest.length);
        mLoopback = rest;
        return n;
    }
}
