// Stand-in for React Native's WritableNativeMap: here a plain Java map.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;

/**
 * Unlike React Native's native-backed map, this is a java.util.Map, so its put takes any object,
 * which fromBundle relies on.
 */
public class WritableNativeMap extends LinkedHashMap<String, Object> implements WritableMap {
    @Override
    public int getInt(String name) {
        return ((Number) get(name)).intValue();
    }

    @Override
    public String getString(String name) {
        return (String) get(name);
    }

    @Override
    public void putInt(String key, int value) {
        put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        put(key, value);
    }

    @Override
    public void putMap(String key, WritableMap value) {
        put(key, value);
    }

    @Override
    public void putArray(String key, WritableArray value) {
        put(key, value);
    }
}
