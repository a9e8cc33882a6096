// Part of the Hyphenate chat SDK stand-in: no call to answer.
package com.hyphenate.exceptions;

public class EMNoActiveCallException extends HyphenateException {
    public EMNoActiveCallException(int errorCode, String description) {
        super(errorCode, description);
    }
}
