/*
 * Wraps one static speech understander. initNlpEngine creates it once; startVoiceNlp stores the
 * caller's callback, sets the version and scene parameters and starts a session; stopVoiceNlp and
 * uninitNlpEngine end it. A single shared SDK listener forwards volume, speech begin and end,
 * result and error events to the callback stored last. Those events are skipped while no callback
 * is stored. Every entry point returns early when the understander is null, so calls made before
 * init or after uninit do nothing.
 */
package com.zalvefen.daxia.daxiatechdeviceapp.module.xunfei;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUnderstander;
import com.iflytek.cloud.SpeechUnderstanderListener;
import com.iflytek.cloud.UnderstanderResult;

public class XunfeiNlpUnderstander {
    private static String TAG = XunfeiNlpUnderstander.class.getSimpleName();
    /**
     * Null before a successful initNlpEngine and after uninitNlpEngine. Every public method checks
     * it first.
     */
    private static SpeechUnderstander understander;
    /**
     * Set by startVoiceNlp and never cleared, so it survives stop and uninit.
     */
    private static NlpProcessCallback nlpProcessCallback;

    private static SpeechUnderstanderListener understanderListener = new SpeechUnderstanderListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] bytes) {
            if (nlpProcessCallback != null) {
                nlpProcessCallback.onVolumeChanged(volume);
            }
        }

        @Override
        public void onBeginOfSpeech() {
            if (nlpProcessCallback != null) {
                nlpProcessCallback.onStartRecording();
            }
        }

        @Override
        public void onEndOfSpeech() {
            if (nlpProcessCallback != null) {
                nlpProcessCallback.onStopRecording();
            }
        }

        @Override
        public void onResult(UnderstanderResult understanderResult) {
            if (nlpProcessCallback != null) {
                if (understanderResult != null) {
                    // A null result is dropped, and no event is raised for it.
                    nlpProcessCallback.onNlpResult(understanderResult.getResultString());
                }
            }
        }

        @Override
        public void onError(SpeechError speechError) {
            if (nlpProcessCallback != null) {
                nlpProcessCallback.onNlpError(speechError.getErrorCode(), speechError.getErrorDescription());
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            // Other SDK events are only logged and are not forwarded to the callback.
            Log.d("nlp onEvent", eventType + "  " + arg1 + " " + arg2);
        }
    };



    public static void initNlpEngine(Context context) {
        if (understander != null) {
            Log.i(TAG, "nlp engine is already init");
            return;
        }

        Log.i(TAG, "create understander");
        // A null return is only logged. Later calls then see no understander and do nothing, and a
        // later initNlpEngine can try again.
        understander = SpeechUnderstander.createUnderstander(context, null);
        if( understander == null ) {
            Log.d(TAG, "创建 understander 失败");
        }
    }

    public static void startVoiceNlp(NlpProcessCallback nlpProcessCallback) {
        if (understander == null) {
            return;
        }

        Log.i(TAG, "start voice nlp");
        // Stored before the session starts, so the listener has a target from the first event.
        XunfeiNlpUnderstander.nlpProcessCallback = nlpProcessCallback;
        // 设置语义场景
        understander.setParameter("nlp_version","3.0");
        // 其他语音场景
        understander.setParameter("scene","main");
        understander.startUnderstanding(understanderListener);
    }

    public static void stopVoiceNlp() {
        if (understander == null) {
            return;
        }

        Log.i(TAG, "stop voice nlp");
        understander.stopUnderstanding();
        understander.cancel();
    }

    public static void uninitNlpEngine() {
        if (understander == null) {
            Log.i(TAG, "nlp engine is already uninit");
            return;
        }
        understander.cancel();
        understander.destroy();
        // Cleared so that the next initNlpEngine creates a fresh understander.
        understander = null;
    }

    /**
     * Receives events mapped from the SDK listener: the volume, recording start and stop, the
     * error code with its description, and the raw result string.
     */
    public interface NlpProcessCallback {
        void onVolumeChanged(int volume);
        void onNlpWeekup();
        void onNlpStateChange(int state);
        void onStopRecording();
        void onStartRecording();
        void onNlpError(int errorCode, String errorInfo);
        void onNlpResult(String nlpResult);
    }
}
