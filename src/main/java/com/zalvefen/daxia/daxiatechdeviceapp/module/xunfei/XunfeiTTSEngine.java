/*
 * Holds one static speech synthesizer and plays text through it, reporting playback to a single
 * caller-supplied callback. initTTSEngine creates the synthesizer once. startSpeakingWithCallback
 * resets its parameters, stores the callback and starts synthesis. The shared SynthesizerListener
 * then relays begin, pause, resume, progress and completion to the stored callback. Stop, pause
 * and resume only log and return when no synthesizer exists. uninitTTSEngine stops any speech,
 * destroys the synthesizer and clears the field, so init can run again.
 */
package com.zalvefen.daxia.daxiatechdeviceapp.module.xunfei;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

public class XunfeiTTSEngine {
    private static final String TAG = XunfeiTTSEngine.class.getSimpleName();

    // 语音合成对象
    private static SpeechSynthesizer mTts;

    /**
     * Replaced on each start and cleared on stop. While it is null, the listener drops all events.
     */
    private static SynthesizerBufferPlayCallback bufferPlayCallback;

    // 引擎类型
    private static String mEngineType = "cloud";

    /**
     * The last buffering and playing percentages. Each progress event updates one of them and
     * reports both. Neither is reset between utterances, so the first report of a new utterance
     * carries the other value left over from the previous one. Playing starts at 1 before any
     * progress arrives.
     */
    private static int mPercentForBuffering;
    private static int mPercentForPlaying = 1;

    //发音人，在线合成发音人
    private static String voicer = "xiaowanzi";

    public static void initTTSEngine(Context context) {
        if( null == mTts ){
            // The result code reaches only mTtsInitListener, which logs it, and mTts is stored
            // whatever that code is.
            mTts = SpeechSynthesizer.createSynthesizer(context, mTtsInitListener);
        }
    }

    public static void uninitTTSEngine() {
        if ( null != mTts ) {
            if (mTts.isSpeaking()) {
                mTts.stopSpeaking();
            }

            mTts.destroy();
        }

        // Set to null even when it already was, so a second uninit does nothing more.
        mTts = null;
    }

    public static void startSpeakingWithCallback(String content, SynthesizerBufferPlayCallback bufferPlayCallback) {
        if (mTts == null) {
            Log.e(TAG, "请先调用initTTSEngine方法");
            return;
        }

        // 设置参数
        setParam(50, 50, 50, AudioManager.STREAM_MUSIC);
        // Stored before startSpeaking, so the listener already has the callback when the first
        // event arrives.
        XunfeiTTSEngine.bufferPlayCallback = bufferPlayCallback;
        int code = mTts.startSpeaking(content, mTtsListener);
        // A nonzero code means synthesis did not start. It is only logged and no callback runs, so
        // JavaScript gets no error event.
        if (code != 0) {
            if(code == 21001){
                //未安装则跳转到提示安装页面
                Log.e(TAG, "未安装则跳转到提示安装页面: " + code);
            }else {
                Log.e(TAG, "语音合成失败,错误码: " + code);
            }
        }
    }

    public static void stopSpeaking() {
        if (mTts == null) {
            Log.e(TAG, "initTTSEngine方法未被调用");
            return;
        }

        mTts.stopSpeaking();
        bufferPlayCallback = null;
    }

    public static void pauseSpeaking() {
        if (mTts == null) {
            Log.e(TAG, "initTTSEngine方法未被调用");
            return;
        }

        mTts.pauseSpeaking();
    }

    public static void resumeSpeaking() {
        if (mTts == null) {
            Log.e(TAG, "initTTSEngine方法未被调用");
            return;
        }

        mTts.resumeSpeaking();
    }

    //engine_type: local or cloud
    private static void setParam(int speed, int pitch, int volume, int stream_type) {
        // 清空参数
        mTts.setParameter("params", null);
        // 根据合成引擎设置相应参数
        if(mEngineType.equals("cloud")) {
            // Speed, pitch and volume are sent as strings. startSpeakingWithCallback passes 50 for
            // each, which becomes "50".
            mTts.setParameter("engine_type", "cloud");
            // 设置在线合成发音人
            mTts.setParameter("voice_name",voicer);
            //设置合成语速
            mTts.setParameter("speed", String.valueOf(speed));
            //设置合成音调
            mTts.setParameter("pitch", String.valueOf(pitch));
            //设置合成音量
            mTts.setParameter("volume", String.valueOf(volume));
        } else {
            mTts.setParameter("engine_type", "local");
            // 设置本地合成发音人为空
            mTts.setParameter("voice_name","");
        }

        //设置播放器音频流类型
        mTts.setParameter("stream_type", String.valueOf(stream_type));
        // 设置播放合成音频打断音乐播放
        mTts.setParameter("request_audio_focus", "true");

        // 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        mTts.setParameter("audio_format","wav");
        // Every utterance uses this same path under the external storage root.
        mTts.setParameter("tts_audio_path", Environment.getExternalStorageDirectory()+"/msc/tts.wav");
    }

    /**
     * 初始化监听。
     */
    private static InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(TAG, "InitListener init() code = " + code);
            if (code != 0) {
                Log.e(TAG, "初始化失败,错误码："+code);
            }
        }
    };

    /**
     * 合成回调监听。
     */
    private static SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            Log.d(TAG, "开始播放");
            if (bufferPlayCallback != null) {
                bufferPlayCallback.onStartPlaying();
            }
        }

        @Override
        public void onSpeakPaused() {
            Log.d(TAG, "暂停播放");
            if (bufferPlayCallback != null) {
                bufferPlayCallback.onPausePlaying();
            }
        }

        @Override
        public void onSpeakResumed() {
            Log.d(TAG, "继续播放");
            if (bufferPlayCallback != null) {
                bufferPlayCallback.onResumePlaying();
            }
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {
            // 合成进度
            mPercentForBuffering = percent;
            if (bufferPlayCallback != null) {
                bufferPlayCallback.onBufferPlay(mPercentForBuffering, mPercentForPlaying);
            }
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            // 播放进度
            Log.e("在线合成语音进度", "percent is" + percent + ", beginPos is" + beginPos + " ,endPos is" + endPos);
            mPercentForPlaying = percent;
            if (bufferPlayCallback != null) {
                bufferPlayCallback.onBufferPlay(mPercentForBuffering, mPercentForPlaying);
            }
        }

        @Override
        public void onCompleted(SpeechError error) {
            // A null error means playback completed normally. Any error becomes onPlayError, and
            // its code and description are not passed on.
            if (error == null) {
                Log.d(TAG, "播放完成");
                if (bufferPlayCallback != null) {
                    bufferPlayCallback.onPlayComplete();
                }
            } else {
                Log.d(TAG, error.getPlainDescription(true));
                if (bufferPlayCallback != null) {
                    bufferPlayCallback.onPlayError();
                }
            }
        }

        // Other SDK events are ignored.
        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };


    /**
     * onBufferPlay receives the buffering percentage first, then the playing percentage.
     */
    public interface SynthesizerBufferPlayCallback {

        void onStartPlaying();

        void onPausePlaying();

        void onResumePlaying();

        void onPlayComplete();

        void onPlayError();

        void onBufferPlay(int buffer, int progress);
    }
}
