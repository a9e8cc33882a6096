// Part of the Hyphenate chat SDK stand-in: a refused call, with the server's error code.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    private final int mErrorCode;

    public HyphenateException(int errorCode, String description) {
        super(description);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getDescription() {
        return getMessage();
    }
}
