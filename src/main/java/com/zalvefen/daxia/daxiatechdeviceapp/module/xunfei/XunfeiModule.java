/*
 * Bridges three static speech helpers to React Native JavaScript: text-to-speech, voice
 * understanding and wake-word listening. Each @ReactMethod forwards to a static method of
 * XunfeiTTSEngine, XunfeiNlpUnderstander or XunfeiWakeupTools. The callbacks it passes turn engine
 * events into device events on RCTDeviceEventEmitter, each named after its callback method. The
 * helpers keep their engines in static fields, so every module instance shares that state. Each
 * init call must come before its start call: TTS and NLP start calls return quietly without an
 * engine, and startWakeupListening needs the wakeuper that initWakeupTools creates.
 */
package com.zalvefen.daxia.daxiatechdeviceapp.module.xunfei;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class XunfeiModule extends ReactContextBaseJavaModule{

    /**
     * Passed only to initNlpEngine. The other helpers get getReactApplicationContext(), which
     * returns the same context the constructor received.
     */
    private ReactContext mContext;

    public XunfeiModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mContext = reactContext;
    }

    /**tts 模块开始···························································**/
    //tts初始化
    @ReactMethod
    public void initTTSEngine() {
        Log.e("initTTSEngineContext", getReactApplicationContext() + "");
        // Creates the synthesizer only when none exists. Repeated calls keep the current one until
        // uninitTTSEngine clears it.
        XunfeiTTSEngine.initTTSEngine(getReactApplicationContext());
    }

    //tts释放
    @ReactMethod
    public void uninitTTSEngine() {
        XunfeiTTSEngine.uninitTTSEngine();
    }

    //tts开始播放
    @ReactMethod
    public void startTTSSpeaking(String text) {
        // Every callback emits a device event of the same name, and only onBufferPlay carries
        // data. Each call replaces the callback that XunfeiTTSEngine holds. If no engine exists,
        // the call returns without storing it, so no events are emitted.
        XunfeiTTSEngine.startSpeakingWithCallback(text, new XunfeiTTSEngine.SynthesizerBufferPlayCallback() {
            @Override
            public void onStartPlaying() {
                getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onStartPlaying", null);
                Log.d("onStartPlaying", "onStartPlaying");
            }

            @Override
            public void onPausePlaying() {
                getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onPausePlaying", null);
                Log.d("onPausePlaying", "onPausePlaying");
            }

            @Override
            public void onResumePlaying() {
                getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onResumePlaying", null);
                Log.d("onResumePlaying", "onResumePlaying");
            }

            @Override
            public void onPlayComplete() {
                getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onPlayComplete", null);
                Log.d("onPlayComplete", "onPlayComplete");
            }

            @Override
            public void onPlayError() {
                getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onPlayError", null);
                Log.d("onPlayError", "onPlayError");
            }

            @Override
            public void onBufferPlay(int bufferPercent, int playPercent) {
                // Both values are percentages, and each update carries the last known value of the
                // other. For example, a buffering update to 40 while playback is at 10 arrives as
                // {bufferPercent: 40, playPercent: 10}.
                WritableMap writableMap = Arguments.createMap();
                writableMap.putInt("bufferPercent", bufferPercent);
                writableMap.putInt("playPercent", playPercent);
                getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onBufferPlay", writableMap);
                Log.d("onBufferPlay", "onBufferPlay");
            }
        });
    }

    //tts停止播放
    @ReactMethod
    public void stopTTSSpeaking() {
        // Also clears the callback held by XunfeiTTSEngine, so later engine events emit nothing
        // until the next startTTSSpeaking.
        XunfeiTTSEngine.stopSpeaking();
    }

    //tts暂停播放
    @ReactMethod
    public void pauseTTSSpeaking() {
        // Like resumeTTSSpeaking, this only logs and returns when no synthesizer exists.
        XunfeiTTSEngine.pauseSpeaking();
    }

    //tts恢复播放
    @ReactMethod
    public void resumeTTSSpeaking() {
        XunfeiTTSEngine.resumeSpeaking();
    }
    /**tts 模块结束··················································································**/


    /**nlp模块开始·············································································**/
    @ReactMethod
    public void initNlpEngine() {
        // Uses the context kept by the constructor. A call made while an understander exists is
        // ignored.
        XunfeiNlpUnderstander.initNlpEngine(mContext);
    }

    @ReactMethod
    public void startVoiceNlp() {
        // The understander's listener drives the volume, recording start and stop, error and
        // result events through this callback. Calling this before initNlpEngine returns without
        // starting or storing anything.
        XunfeiNlpUnderstander.startVoiceNlp(new XunfeiNlpUnderstander.NlpProcessCallback() {
            @Override
            public void onVolumeChanged(int volume) {
                // Volume is emitted as a bare number, not wrapped in a map.
                getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onVolumeChanged", volume);
            }

            @Override
            public void onNlpWeekup() {
                getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onNlpWeekup", null);
                Log.d("onNlpWeekup", "onNlpWeekup");
            }

            @Override
            public void onNlpStateChange(int state) {
                getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onNlpStateChange", state);
                Log.d("onNlpStateChange", "onNlpStateChange");
            }

            @Override
            public void onStopRecording() {
                getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onStopRecording", null);
                Log.d("onStopRecording", "onStopRecording");
            }

            @Override
            public void onStartRecording() {
                getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onStartRecording", null);
                Log.d("onStartRecording", "onStartRecording");
            }

            @Override
            public void onNlpError(int errorCode, String errorInfo) {
                // Errors reach JavaScript as a map {code, info}, built from the SDK error's code
                // and description.
                WritableMap writableMap = new WritableNativeMap();
                writableMap.putInt("code", errorCode);
                writableMap.putString("info", errorInfo);
                getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onNlpError",writableMap);
                Log.d("onNlpError", "onNlpError");
            }

            @Override
            public void onNlpResult(String nlpResult) {
                // The engine's raw result string is passed on unparsed, so JavaScript must parse
                // it itself.
                getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onNlpResult", nlpResult);
            }
        });
    }

    /**
     * Stores the value with the setter that matches its runtime type. Values of any other type,
     * including null, are skipped silently, which leaves the key absent.
     */
    private void putKeyValueIntoWritableMap(WritableMap writableMap, String key, Object value) {
        if (value instanceof Integer) {
            writableMap.putInt(key, (Integer) value);
        } else if (value instanceof Double) {
            writableMap.putDouble(key, (Double) value);
        } else if (value instanceof String) {
            writableMap.putString(key, (String) value);
        } else if (value instanceof WritableMap) {
            writableMap.putMap(key, (WritableMap) value);
        } else if (value instanceof WritableArray) {
            writableMap.putArray(key, (WritableArray) value);
        } else if (value instanceof Boolean) {
            writableMap.putBoolean(key, (Boolean) value);
        }
    }

    @ReactMethod
    private void stopVoiceNlp() {
        // Ends the current session but keeps the understander, so startVoiceNlp can run again
        // without a new init.
        XunfeiNlpUnderstander.stopVoiceNlp();
    }

    @ReactMethod
    public void uninitNlpEngine() {
        // Cancels and destroys the understander, after which initNlpEngine can create a new one.
        XunfeiNlpUnderstander.uninitNlpEngine();
    }
    /**nlp模块结束······················································································**/


    /**唤醒模块开始······························································*****·············**/
    //唤醒初始化
    @ReactMethod
    public void initWakeupTools() {
        Log.d("initWakeupTools", "initWakeupTools");
        // Each call creates a new wakeuper and stores this context, which is later used to resolve
        // the wake-word resource path.
        XunfeiWakeupTools.initWakeupTools(getReactApplicationContext());
    }

    //开始唤醒监听
    @ReactMethod
    public void startWakeupListening() {
        Log.d("onWakeup1", "onWakeup1");
        // Sets the listening parameters and starts listening, so initWakeupTools must have run
        // first. Each wake result string is emitted unchanged as onWakeup.
        XunfeiWakeupTools.startWakeupListening(new XunfeiWakeupTools.WakeupListener() {
            @Override
            public void onWakeup(String result) {
                Log.d("onWakeup2", result + "");
                getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onWakeup", result);
            }
        });
    }

    //停止唤醒监听
    @ReactMethod
    public void stopWakeupListening() {
        // Stops listening but keeps the wakeuper, so startWakeupListening can run again without a
        // new init.
        XunfeiWakeupTools.stopWakeupListening();
        Log.d("stopWakeupListening", "stopWakeupListening");
    }

    //唤醒销毁
    @ReactMethod
    public static void onDestroy() {
        // Destroys the wakeuper the SDK currently holds, if there is one.
        XunfeiWakeupTools.onDestroy();
    }

    @ReactMethod
    public void isScreenOn(Promise promise) {
        // Resolves the promise with a boolean from PowerManager.isScreenOn, which tells JavaScript
        // whether the screen is on.
        PowerManager pm = (PowerManager) getReactApplicationContext().getSystemService(Context.POWER_SERVICE);
        promise.resolve(pm.isScreenOn());
    }
    /**唤醒模块结束·············································································**/

    @Override
    public String getName() {
        // This is the name JavaScript uses to find the module; changing it breaks callers.
        return "XunfeiModule";
    }
}
