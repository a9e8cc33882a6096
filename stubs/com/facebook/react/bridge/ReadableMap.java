// Stand-in for React Native's ReadableMap: reads a map's values by key.
package com.facebook.react.bridge;

public interface ReadableMap {
    int getInt(String name);

    String getString(String name);
}
