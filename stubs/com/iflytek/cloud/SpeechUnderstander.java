// Part of the iFlytek speech SDK stand-in: speech understanding. There is no microphone, so a
// session hears silence: it begins, reports volume 0, ends and gives a result naming the
// scene and nlp_version it was given.
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeechUnderstander extends SpeechSession {
    private static final int ERROR_ENGINE_BUSY = 10132;

    private SpeechUnderstanderListener mListener;
    private boolean mListening;

    public static SpeechUnderstander createUnderstander(Context context, InitListener listener) {
        if (!SpeechUtility.isCreated()) {
            return null;
        }
        if (listener != null) {
            listener.onInit(0);
        }
        return new SpeechUnderstander();
    }

    public int startUnderstanding(SpeechUnderstanderListener listener) {
        if (mListening) {
            listener.onError(new SpeechError(ERROR_ENGINE_BUSY, "engine busy"));
            return ERROR_ENGINE_BUSY;
        }
        mListener = listener;
        mListening = true;
        runSteps(listener::onBeginOfSpeech, () -> listener.onVolumeChanged(0, new byte[0]), this::endOfSpeech);
        return 0;
    }

    private void endOfSpeech() {
        mListening = false;
        mListener.onEndOfSpeech();
        SpeechUnderstanderListener listener = mListener;
        mHandler.postDelayed(() -> listener.onResult(new UnderstanderResult(result())), STEP_MS);
    }

    private String result() {
        try {
            return new JSONObject().put("text", "").put("scene", mParams.get("scene"))
                    .put("nlp_version", mParams.get("nlp_version")).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends the recording; the result still comes. */
    public void stopUnderstanding() {
        if (mListening) {
            mHandler.removeCallbacksAndMessages(null);
            endOfSpeech();
        }
    }

    /** Ends the session and drops a result not yet given. */
    public void cancel() {
        mHandler.removeCallbacksAndMessages(null);
        mListening = false;
    }

    public boolean destroy() {
        cancel();
        mListener = null;
        return true;
    }
}
