// Stand-in for React Native's Promise: a native method settles the JS promise with one of these.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    default void reject(String message) {
        reject(null, message, null);
    }

    default void reject(String code, String message) {
        reject(code, message, null);
    }

    void reject(String code, String message, Throwable throwable);
}
