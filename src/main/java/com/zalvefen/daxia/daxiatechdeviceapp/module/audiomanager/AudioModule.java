/*
 * Lets JavaScript read and set the music-stream volume and subscribe to changes in it.
 * getVideoMaxAndCurrentVolume answers through a callback, and setVideoVolume writes a new level.
 * registerVolumeChangeListener installs a SettingsContentObserver. On each settings change, the
 * observer reads the music-stream volume and emits "volumeChangeListener" through sendMapEvent.
 * The mSettingsContentObserver field holds the single observer that unRegisterVolumeChangeListener
 * removes.
 */
package com.zalvefen.daxia.daxiatechdeviceapp.module.audiomanager;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class AudioModule extends ReactContextBaseJavaModule {


    /**
     * Null until the first register call. It is not reset after unregistering.
     */
    private SettingsContentObserver mSettingsContentObserver;

    public AudioModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void getVideoMaxAndCurrentVolume(Callback callback){
        AudioManager audioManager = (AudioManager)getReactApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        WritableMap map =new WritableNativeMap();
        int max_volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        //当前音量
        int current_volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        map.putInt("maxVolume",max_volume);
        map.putInt("currentVolume",current_volume);
        callback.invoke(map);

    }

    @ReactMethod
    public void setVideoVolume(int index){
        AudioManager audioManager = (AudioManager)getReactApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        //设置媒体的当前音量
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,index,0);
    }


    @ReactMethod
    public void registerVolumeChangeListener(){
        // Watches all of Settings.System including descendants, so any system setting change, not
        // only volume, emits an event. The Handler runs onChange on the calling thread's looper.
        // An observer from an earlier call is removed first, so only one is ever registered.
        unRegisterVolumeChangeListener();
        mSettingsContentObserver = new SettingsContentObserver(this, new Handler());
        getReactApplicationContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true,
                mSettingsContentObserver );
    }

    @ReactMethod
    public void unRegisterVolumeChangeListener(){
        // Removes the observer created by the latest register call, if any.
        if (mSettingsContentObserver != null) {
            getReactApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
        }

    }


    //js通信
    private void sendMapEvent(String eventName, WritableMap params) {
        // Emits to JavaScript when a context is present, and otherwise only logs.
        if (this.getReactApplicationContext() != null) {
            this.getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
            Log.i("AudioModule","mReactContext is not null");
        }else{
            Log.i("AudioModule","mReactContext is null");
        }
    }

    @Override
    public String getName() {
        return "AudioModule";
    }



    //监听自定义类
    public class SettingsContentObserver extends ContentObserver {

        /**
         * The owning module, used here to reach the context for the AudioManager. The event itself
         * goes out through the enclosing instance's sendMapEvent.
         */
        AudioModule module;


        public SettingsContentObserver(AudioModule module, Handler handler ) {
            super( handler );
            this.module =module;
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            // Runs for any change under Settings.System, so a change to an unrelated setting emits
            // the current volume again unchanged.
            super.onChange( selfChange );
            AudioManager audioManager = (AudioManager) this.module.getReactApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            System.out.println("currVolume:"+currVolume);
            WritableMap map = new WritableNativeMap();
            map.putInt("currVolume",currVolume);
            map.putInt("maxVolume",audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            // notify JS of the volume change
            sendMapEvent("volumeChangeListener",map);

        }
    }



}
