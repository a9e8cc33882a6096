// Part of the iFlytek speech SDK stand-in: the parameters and the main-looper steps that the
// synthesizer, understander and wakeuper share.
package com.iflytek.cloud;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

abstract class SpeechSession {
    static final long STEP_MS = 100;
    final Map<String, String> mParams = new HashMap<>();
    final Handler mHandler = new Handler(Looper.getMainLooper());

    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            mParams.clear();
        } else {
            mParams.put(key, value);
        }
        return true;
    }

    /** Runs the steps one after another on the main looper, STEP_MS apart. */
    void runSteps(Runnable... steps) {
        mHandler.removeCallbacksAndMessages(null);
        for (int i = 0; i < steps.length; i++) {
            mHandler.postDelayed(steps[i], STEP_MS * (i + 1));
        }
    }
}
