/*
 * Runs wake-word listening with one static VoiceWakeuper. initWakeupTools creates the wakeuper and
 * keeps the context. startWakeupListening clears the parameters and sets threshold, mode,
 * keep-alive, network mode, resource path and audio recording options, then starts. Each wake
 * result string goes to the listener stored by that start call. Unlike the other helpers, these
 * methods do not check for a missing wakeuper, so init must come before start, stop or listening
 * again after onDestroy.
 */
package com.zalvefen.daxia.daxiatechdeviceapp.module.xunfei;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.VoiceWakeuper;
import com.iflytek.cloud.WakeuperListener;
import com.iflytek.cloud.WakeuperResult;
import com.iflytek.cloud.util.ResourceUtil;
import com.zalvefen.daxia.daxiatechdeviceapp.R;

public class XunfeiWakeupTools {
    // 语音唤醒对象
    private static VoiceWakeuper mIvw;
    /**
     * Read later by getResource to build the asset path and to look up the app id string.
     */
    private static Context context;
    /**
     * Threshold for keyword id 0. startWakeupListening sends it as "0:10".
     */
    private static int curThresh = 10;
    private static WakeupListener listener;

    // 设置门限值 ： 门限值越低越容易被唤醒
    private final static int MAX = 60;
    private final static int MIN = -20;
    // 设置唤醒模式
    private static String keep_alive = "1";
    private static String ivwNetMode = "0";


    //唤醒初始化
    public static void initWakeupTools(Context context) {
        // Stored before the wakeuper is created, because getResource reads it when listening
        // starts.
        XunfeiWakeupTools.context = context;
        mIvw = VoiceWakeuper.createWakeuper(context, null);
    }

    //开始唤醒监听
    public static void startWakeupListening(WakeupListener listener) {
        XunfeiWakeupTools.listener = listener;

        // 清空参数
        mIvw.setParameter("params", null);
        // 唤醒门限值，根据资源携带的唤醒词个数按照“id:门限;id:门限”的格式传入
        mIvw.setParameter("ivw_threshold", "0:"+ curThresh);
        // 设置唤醒模式
        mIvw.setParameter("sst", "wakeup");
        // 设置持续进行唤醒
        mIvw.setParameter("keep_alive", keep_alive);
        // 设置闭环优化网络模式
        mIvw.setParameter("ivw_net_mode", ivwNetMode);
        // 设置唤醒资源路径
        mIvw.setParameter("ivw_res_path", getResource());
        // 唤醒录音路径
        mIvw.setParameter("ivw_audio_path", Environment.getExternalStorageDirectory().getPath()+"/msc/ivw.wav");
        // 设置音频保存格式
        mIvw.setParameter("audio_format","wav");

        mIvw.startListening(mWakeuperListener);
    }

    //停止唤醒监听
    public static void stopWakeupListening() {
        mIvw.stopListening();
    }

    //唤醒销毁
    public static void onDestroy() {
        // 销毁唤醒对象
        mIvw = VoiceWakeuper.getWakeuper();
        // mIvw keeps the destroyed reference afterwards, so initWakeupTools must run before
        // listening again.
        if (mIvw != null) {
            mIvw.destroy();
        }
    }

    // 获取唤醒资源路径
    private static String getResource() {
        // Builds an assets path of the form ivw/<app_id>.jet, where app_id comes from the string
        // resource.
        String resPath = ResourceUtil.generateResourcePath(context, ResourceUtil.RESOURCE_TYPE.assets, "ivw/"+ context.getString(R.string.app_id) +".jet");
        Log.d("123456", resPath + "     " + context);
        return resPath;
    }

    private static WakeuperListener mWakeuperListener = new WakeuperListener() {
        @Override
        public void onResult(WakeuperResult result) {
            // Runs on each detection. With keep_alive "1", listening goes on afterwards, so
            // onWakeup can fire many times per start.
            String resultString = result.getResultString();
            if (listener != null) {
                listener.onWakeup(resultString);
            }
        }
        // Errors and speech start are ignored, so JavaScript gets no event for either.
        @Override
        public void onError(SpeechError error) {
        }
        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEvent(int eventType, int isLast, int arg2, Bundle obj) {
            // 唤醒结果数据，读取后未使用
            if (eventType == 21003) {
                obj.getByteArray("data");
            }
        }

        @Override
        public void onVolumeChanged(int volume) {

        }
    };


    public interface WakeupListener {
        void onWakeup(String result);
    }
}
