// Stand-in for React Native's Promise: a native method settles the JS promise with one of these.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String message);

    void reject(String code, String message);

    void reject(String code, String message, Throwable throwable);
}
