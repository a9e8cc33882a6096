// Part of the Hyphenate chat SDK stand-in: a location message's body.
package com.hyphenate.chat;

public class EMLocationMessageBody extends EMMessageBody {
    private final String mAddress;
    private final double mLatitude;
    private final double mLongitude;

    EMLocationMessageBody(String address, double latitude, double longitude) {
        mAddress = address;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public String getAddress() {
        return mAddress;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
