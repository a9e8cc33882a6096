// Part of the iFlytek speech SDK stand-in: names a resource file of the app for the engines.
package com.iflytek.cloud.util;

import android.content.Context;

public class ResourceUtil {
    private static final String ASSET_PREFIX = "asset:";

    public enum RESOURCE_TYPE { assets }

    public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
        return ASSET_PREFIX + path;
    }

    /** The asset path that generateResourcePath named, or null for another path. */
    public static String assetOf(String resourcePath) {
        return resourcePath != null && resourcePath.startsWith(ASSET_PREFIX)
                ? resourcePath.substring(ASSET_PREFIX.length()) : null;
    }
}
