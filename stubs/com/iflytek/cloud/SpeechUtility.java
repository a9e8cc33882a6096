// Stand-in for the iFlytek MSC speech SDK (not served; a native library in front of the vendor's
// cloud service and the microphone). The app initialises it once; until then the SDK's factories
// give null.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility sUtility;
    private SpeechUtility() {
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (sUtility == null) {
            sUtility = new SpeechUtility();
        }
        return sUtility;
    }

    static boolean isCreated() {
        return sUtility != null;
    }
}
