/*
 * Reverse-geocodes a latitude and longitude, passed in as strings, into a city name using the
 * platform Geocoder. The promise resolves with a map holding a city key, or rejects when no
 * address comes back.
 */
package com.zalvefen.daxia.daxiatechdeviceapp.module.location;

import android.location.Address;
import android.location.Geocoder;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeMap;

import java.io.IOException;
import java.util.List;

public class LocationModule extends ReactContextBaseJavaModule {
    public ReactContext reactContext;

    public LocationModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @ReactMethod  // 有了这个ReactMethod注解，使得这个方法可以在JS端被使用。
    public void getCityByLatLng(String lat, String lng, Promise promise) {
        Geocoder gc = new Geocoder(getReactApplicationContext());
        List<Address> addressList = null;
        try {
            double latitude = Double.parseDouble(lat);
            double longitude = Double.parseDouble(lng);
            // Asks for at most one address; an IOException from the geocoder is only logged, which
            // leaves addressList null so the call rejects.
            addressList = gc.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        WritableNativeMap addressMap = new WritableNativeMap();

        if ((addressList != null) && (addressList.size() > 0)) {

            // With at most one result, the loop writes city once; a null locality is stored as a
            // null city.
            for (int i = 0; i < addressList.size(); i++) {

                addressMap.putString("city", addressList.get(i).getLocality());
            }
            promise.resolve(addressMap);
        }else{
            promise.reject("addressList is a null object");
        }

    }
    @Override
    public String getName() {
        return "LocationModule";
    }

}
