// Part of the iFlytek speech SDK stand-in: text to speech. No sound is made; speaking a text goes
// through it a character a step on the main looper, reporting buffer and play percents.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechSynthesizer extends SpeechSession {
    private static final int ERROR_EMPTY_TEXT = 20009;

    private SynthesizerListener mListener;
    private String mText;
    private int mPosition;
    private boolean mSpeaking;
    private boolean mPaused;

    /**
     * In this stub the context is unused and the listener always gets 0 at once; the real SDK
     * reports its engine's actual init code, which can be an error.
     */
    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        if (!SpeechUtility.isCreated()) {
            return null;
        }
        if (listener != null) {
            listener.onInit(0);
        }
        return new SpeechSynthesizer();
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        stopSpeaking();
        mListener = listener;
        if (text == null || text.isEmpty()) {
            mHandler.post(() -> listener.onCompleted(new SpeechError(ERROR_EMPTY_TEXT, "empty text")));
            return 0;
        }
        mText = text;
        mPosition = 0;
        mSpeaking = true;
        mHandler.postDelayed(() -> {
            listener.onSpeakBegin();
            step();
        }, STEP_MS);
        return 0;
    }

    private void step() {
        if (!mSpeaking || mPaused) {
            return;
        }
        if (mPosition == mText.length()) {
            mSpeaking = false;
            mListener.onCompleted(null);
            return;
        }
        mPosition++;
        int percent = mPosition * 100 / mText.length();
        mListener.onBufferProgress(percent, 0, mPosition, null);
        mListener.onSpeakProgress(percent, mPosition - 1, mPosition);
        mHandler.postDelayed(this::step, STEP_MS);
    }

    public void pauseSpeaking() {
        if (mSpeaking && !mPaused) {
            mPaused = true;
            mHandler.removeCallbacksAndMessages(null);
            mListener.onSpeakPaused();
        }
    }

    public void resumeSpeaking() {
        if (mSpeaking && mPaused) {
            mPaused = false;
            mListener.onSpeakResumed();
            mHandler.postDelayed(this::step, STEP_MS);
        }
    }

    public void stopSpeaking() {
        mHandler.removeCallbacksAndMessages(null);
        mSpeaking = false;
        mPaused = false;
    }

    public boolean isSpeaking() {
        return mSpeaking;
    }

    public boolean destroy() {
        stopSpeaking();
        mListener = null;
        return true;
    }
}
