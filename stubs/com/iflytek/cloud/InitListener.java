// Part of the iFlytek speech SDK stand-in: reports a created engine's init code (0 is success).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
