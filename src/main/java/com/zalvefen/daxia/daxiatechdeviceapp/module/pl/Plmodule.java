/*
 * Exposes a PL2303 USB serial adapter to JavaScript as the native module "PLmodule". initPl2302
 * must run first, because it creates the shared static driver and enumerates devices.
 * openUsbSerial then configures the link at 115200 baud. The write and read methods send a
 * string's bytes, or read one frame whose five ASCII digits at bytes 12 to 16 come back as an
 * integer. Each bridge method after init rejects its promise with a message when the driver is
 * missing, not connected or the call fails.
 */
package com.zalvefen.daxia.daxiatechdeviceapp.module.pl;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.widget.Toast;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import tw.com.prolific.driver.pl2303.PL2303Driver;

public class Plmodule extends ReactContextBaseJavaModule {
  private PL2303Driver.BaudRate mBaudrate;
  /**
   * Static, so every instance shares one driver; it stays null until initPl2302 succeeds, and is
   * set back to null when USB host mode is unsupported.
   */
  public static PL2303Driver mSerial;
  private static ReactContext reactContext;
  private static final String ACTION_USB_PERMISSION = "com.prolific.pl2303hxdsimpletest.USB_PERMISSION";

  public Plmodule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @ReactMethod
  public void initPl2302() {
    UsbManager manager = (UsbManager) getReactApplicationContext().getSystemService(Context.USB_SERVICE);
    mSerial = new PL2303Driver(manager, getReactApplicationContext(), ACTION_USB_PERMISSION);
    // Clearing the driver here makes the later bridge calls reject with "mSerial is null" instead
    // of using an unsupported driver.
    if (!mSerial.PL2303USBFeatureSupported()) {
      Toast.makeText(getReactApplicationContext(), "No Support USB host API", Toast.LENGTH_SHORT).show();
      mSerial = null;
      return;
    }

    // When enumeration finds nothing, only a toast is shown and the driver is kept, so
    // openUsbSerial will then report a failed connection.
    if (!mSerial.enumerate()) {
      Toast.makeText(getReactApplicationContext(), "no more devices found", Toast.LENGTH_SHORT).show();
    }
  }

  @ReactMethod
  public void openUsbSerial(Promise promise) {
    if (mSerial == null) {
      promise.reject("mSerial is null");
      return;
    }
    if (mSerial.isConnected()) {
      mBaudrate = PL2303Driver.BaudRate.B115200;
      // On failure, permission is checked before chip support, so a device that lacks both gets
      // the permission message.
      if (!mSerial.InitByBaudRate(mBaudrate, 700)) {
        if (!mSerial.PL2303Device_IsHasPermission()) {
          promise.reject("cannot open, maybe no permission");
        } else if (!mSerial.PL2303Device_IsSupportChip()) {
          promise.reject("cannot open, maybe this chip has no support, please use PL2303HXD / RA / EA chip");
        } else {
          promise.reject("cannot open, setting the baud rate failed");
        }
      } else {
        WritableMap map = new WritableNativeMap();
        map.putBoolean("isConnected", true);
        promise.resolve(map);
      }
    } else {
      promise.reject("Connected failed, Please plug in PL2303 cable again!");
    }
  }

  @ReactMethod
  public void writeDataToPl2303(String writeData, Promise promise) {
    if (mSerial == null) {
      promise.reject("mSerial is null");
      return;
    }

    if (!mSerial.isConnected()) {
      promise.reject("mSerial is not connected");
      return;
    }

    // Uses the platform default charset, so the bytes sent depend on that encoding.
    byte[] writeBytes = writeData.getBytes();
    // Only a negative result counts as failure; zero or more bytes written resolves with the
    // original string echoed back.
    int res = mSerial.write(writeBytes, writeBytes.length);
    if (res < 0) {
      promise.reject("writeData is  null");
      return;
    } else {
      WritableMap writableMap = new WritableNativeMap();
      writableMap.putBoolean("writeSuccess", true);
      writableMap.putString("writeData", writeData);
      promise.resolve(writableMap);
    }
  }


  @ReactMethod
  public void readDataFromPl2302(Promise promise) {
    int res = 0;
    // The driver can fill at most 20 bytes per read.
    byte[] rbuf = new byte[20];
    StringBuffer sbHex = new StringBuffer();

    if (mSerial == null) {
      promise.reject("mSerial is null");
      return;
    }

    if (!mSerial.isConnected()) {
      promise.reject("mSerial is not connected");
      return;
    }

    if ((res = mSerial.read(rbuf)) < 0) {
      promise.reject("readData failed");
      return;
    }
    // A frame needs at least 17 bytes, because the digits end at index 16 (12 + 4).
    if (res > 0 && res < 17) {
      promise.reject("readData is not a whole frame");
      return;
    }
    if (res > 0) {
      // The value is carried as five ASCII digits starting at byte 12
      char[] cbuf = new char[5];

      for (int i = 0; i < 5; i++) {
        // Masking turns the signed byte into 0..255 before the cast; for example, bytes spelling
        // "01234" give chars that parse to 1234.
        cbuf[i] = (char) (rbuf[i + 12] & 0x000000FF);
      }

      WritableMap writableMap = new WritableNativeMap();
      writableMap.putBoolean("readSuccess", true);
      writableMap.putInt("readData", Integer.parseInt(new String(cbuf)));
      promise.resolve(writableMap);
      try {
        // Blocks the calling bridge thread for 50 ms after the promise is already resolved.
        Thread.sleep(50);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    } else {
      promise.reject("readData is a empty data");
      return;
    }
  }

  @Override
  public String getName() {
    // JavaScript must look the module up by this exact name, which differs in case from the class
    // name.
    return "PLmodule";
  }
}
