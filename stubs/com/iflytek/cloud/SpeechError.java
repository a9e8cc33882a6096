// Part of the iFlytek speech SDK stand-in: an error code with its description.
package com.iflytek.cloud;

public class SpeechError {
    private final int mCode;
    private final String mDescription;

    public SpeechError(int code, String description) {
        mCode = code;
        mDescription = description;
    }

    public int getErrorCode() {
        return mCode;
    }

    public String getErrorDescription() {
        return mDescription;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? mDescription + " (code " + mCode + ")" : mDescription;
    }
}
