// Part of the iFlytek speech SDK stand-in: the understanding result as JSON text.
package com.iflytek.cloud;

public class UnderstanderResult {
    private final String mResult;

    public UnderstanderResult(String result) {
        mResult = result;
    }

    public String getResultString() {
        return mResult;
    }
}
