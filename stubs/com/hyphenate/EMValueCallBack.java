// Part of the Hyphenate chat SDK stand-in: the outcome of an asynchronous call that gives a value.
package com.hyphenate;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
