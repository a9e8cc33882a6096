/*
 * Bridges the Hyphenate IM client to JavaScript as the native module EasemobLibrary. Most methods
 * hand their arguments and promise straight to a Commonim instance built in the constructor; the
 * rest query or mark conversations through EMClient's chatManager and place or answer calls
 * through its callManager. Incoming calls reach JS through the static CallReceiver, which reads
 * the static reactApplicationContext set by the constructor and emits onVideoCall or onVoiceCall.
 * addCallStateChangeListener registers both Commonim's call listener and that receiver once, and
 * removeCallStateChangeListener undoes both.
 */
package com.zalvefen.daxia.daxiatechdeviceapp.module.exsemob;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.exceptions.EMNoActiveCallException;
import com.hyphenate.exceptions.EMServiceNotReadyException;
import com.hyphenate.util.EMLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EasemobModule extends ReactContextBaseJavaModule {

    /**
     * Static so that the static CallReceiver, which holds no module reference, can emit events;
     * each new module instance overwrites it.
     */
    private static ReactApplicationContext reactApplicationContext;
    private Commonim commonim;

    public EasemobModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactApplicationContext = reactContext;
        // One Commonim, sharing this context, serves every delegating method below.
        commonim = new Commonim(reactApplicationContext);
    }

    @Override
    public String getName() {
        return "EasemobLibrary";
    }

    @ReactMethod
    public void Register(final String username, final String password, Promise promise) {
        // Only Register passes the context along; the other delegations pass their arguments
        // unchanged.
        commonim.Register(this.getReactApplicationContext(), username, password, promise);
    }

    @ReactMethod
    public void Login(final String username, final String password, Promise promise) {
        commonim.Login(username, password, promise);
    }

    @ReactMethod
    public void getSessionList(Callback callback){
        // Answers through a callback rather than a promise, with an array of the conversation
        // map's keys in the map's iteration order; no conversations gives an empty array.
        Map<String, EMConversation> conversationMap = EMClient.getInstance()
                .chatManager().getAllConversations();
        List<String> usernameList = new ArrayList<>(conversationMap.keySet());
        Log.d("111111111111113", conversationMap.toString());
        WritableArray array = new WritableNativeArray();
        for (int i = 0; i < usernameList.size(); i++){
            array.pushString(usernameList.get(i));
        }
        callback.invoke(array);
    }

    @ReactMethod
    public void SendText(String toUser, String content, String extra, String type, Promise promise){
        commonim.SendText(toUser, content, extra, type, promise);
    }

    @ReactMethod
    public void SendAudio(String toUser, String audioPath, int length, String extra, String type, Promise promise){
        commonim.SendAudio(toUser, audioPath, length, extra, type, promise);
    }

    @ReactMethod
    public void SendImage(String toUser, String photoPath, String extra, Promise promise){
        commonim.SendImage(toUser, photoPath, extra, promise);
    }

    @ReactMethod
    public void SendLocation(String toUser, String address, Double latitude, Double longitude, String extra, Promise promise){
        commonim.SendLocation(toUser, address, latitude, longitude, extra, promise);
    }

    @ReactMethod
    public void SendVideo(String toUser, String filePath, int length, String extra, Promise promise){
        commonim.SendVideo(toUser, filePath, length, extra, promise);
    }

    @ReactMethod
    public void SendFile(String toUser, String filePath, String extra, Promise promise){
        commonim.SendFile(toUser, filePath, extra, promise);
    }

    @ReactMethod
    public void logout(final Promise promise) {
        commonim.logout(promise);
    }

    @ReactMethod
    public void getLastMessage(final String username){
        // There is no promise or callback here, so nothing comes back to JS through this call.
        commonim.getLastMessage(username);
    }


    @ReactMethod
    public void loadMoreMsgFromDB(String username, String msgId, final int size){
        // msgId and size are passed through unchanged; like getLastMessage, this returns nothing
        // to JS.
        commonim.loadMoreMsgFromDB(username, msgId, size);
    }


    @ReactMethod
    public void getUnreadMsgCount(String username, Promise promise){
        // Resolves with the unread count when a conversation exists for this username, else 0.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(username);
        if (conversation != null){
            Log.d("getUnreadMsgCount::", conversation.getUnreadMsgCount() + "123");
            promise.resolve(conversation.getUnreadMsgCount());
        } else {
            promise.resolve(0);
        }
    }

    @ReactMethod
    public void markAllMessagesAsRead(String username){
       // A username with no conversation has nothing to mark.
       EMConversation conversation = EMClient.getInstance().chatManager().getConversation(username);
       if (conversation != null) {
           conversation.markAllMessagesAsRead();
       }
    }

    @ReactMethod
    public void markAllConversationsAsRead(){
        // Acts on every conversation at once, taking no argument and giving no result.
        EMClient.getInstance().chatManager().markAllConversationsAsRead();
    }

    //注册消息监听
    @ReactMethod
    public void registerMessageEventListener(){
        commonim.registerMessageEventListener();
    }

    //移除消息监听
    @ReactMethod
    public void removeMessageEventListener(){
        commonim.unregisterMessageEventListener();
    }

    //注册连接状态监听
    @ReactMethod
    public void registerStatusEventListener(){
        commonim.registerStatusEventListener();
    }

    //注销连接状态监听
    @ReactMethod
    public void unRegisterStatusEventListener(){
        commonim.unRegisterStatusEventListener();
    }

    /**
     * Turns the incoming-call broadcast into a JS event: the intent's from extra becomes username
     * and isComingCall is set to true.
     */
    public static class CallReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {

            String from = intent.getStringExtra("from");
            String type = intent.getStringExtra("type");
            WritableMap map = new WritableNativeMap();
            map.putString("username", from);
            map.putBoolean("isComingCall", true);
            // Before any module has been constructed the static context is null and the event is
            // dropped without a log line.
            if (reactApplicationContext != null) {
                // Constant-first equals tolerates a missing type extra; anything other than video,
                // null included, is reported as a voice call.
                if ("video".equals(type)) {
                    reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onVideoCall", map);
                } else {
                    reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onVoiceCall", map);
                }
                EMLog.d("CallReceiver", "app received a incoming call");
            }
        }
    }

    @ReactMethod
    public void makeVideoCall(String username, Promise promise){
        // Resolves with the callee once the call is placed; if the call service is not ready, it
        // rejects with the SDK's code and description.
        try {
            EMClient.getInstance().callManager().makeVideoCall(username);
            promise.resolve(username);
        } catch (EMServiceNotReadyException e) {
            e.printStackTrace();
            promise.reject(e.getErrorCode() + "", e.getDescription(), e);
        }
    }

    @ReactMethod
    public void answerCall(){
        try {
            // With no active call the exception is only printed; JS gets no signal, as the method
            // has no promise.
            EMClient.getInstance().callManager().answerCall();
        } catch (EMNoActiveCallException e) {
            e.printStackTrace();
        }
    }

    /** The incoming-call receiver while the call listeners are added; null otherwise. */
    private CallReceiver callReceiver;

    @ReactMethod
    public void addCallStateChangeListener(){
        // Already registered: returning here keeps Commonim's listener and the receiver from being
        // added twice, which would emit each incoming call twice and leave the first receiver with
        // no field to unregister it through.
        if (callReceiver != null) {
            return;
        }
        commonim.registerCallStateChangeListener();
        callReceiver = new CallReceiver();
        // The filter matches the action string the call manager gives for incoming-call
        // broadcasts.
        IntentFilter callFilter = new IntentFilter(EMClient.getInstance().callManager().getIncomingCallBroadcastAction());
        getReactApplicationContext().registerReceiver(callReceiver, callFilter);
    }

    @ReactMethod
    public void removeCallStateChangeListener(){
        // Commonim's listener is removed even when no receiver is registered.
        commonim.unRegisterCallStateChangeListener();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the check lets this be called repeatedly; clearing the field lets a later
        // add register again.
        if (callReceiver != null) {
            getReactApplicationContext().unregisterReceiver(callReceiver);
            callReceiver = null;
        }
    }
}
