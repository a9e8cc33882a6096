// Part of the iFlytek speech SDK stand-in: a wake-up result as JSON text.
package com.iflytek.cloud;

public class WakeuperResult {
    private final String mResult;

    public WakeuperResult(String result) {
        mResult = result;
    }

    public String getResultString() {
        return mResult;
    }
}
