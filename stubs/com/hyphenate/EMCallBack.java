// Part of the Hyphenate chat SDK stand-in (an in-memory chat server in this process): the outcome of
// an asynchronous call.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
