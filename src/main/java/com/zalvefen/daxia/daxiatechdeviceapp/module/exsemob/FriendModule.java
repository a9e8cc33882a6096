/*
 * Exposes the Hyphenate contact manager to JavaScript as the native module FriendModule: reading
 * contacts and the blacklist, sending, accepting and declining friend requests, deleting contacts,
 * and adding or removing blacklist entries. Most actions are a single SDK call in a try/catch that
 * resolves the promise with the username acted on, or the list read, and rejects with the SDK's
 * error code and description. Contact changes come the other way through contactListener, which
 * turns each SDK callback into a map emitted under the same event name via sendMapEvent, once
 * registerFriendListener has installed it.
 */
package com.zalvefen.daxia.daxiatechdeviceapp.module.exsemob;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.hyphenate.EMContactListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;

public class FriendModule extends ReactContextBaseJavaModule {

    /**
     * Kept so listener callbacks, which arrive outside any JS call, can reach the event emitter.
     */
    private ReactContext mReactContext;

    /**
     * Emits a map payload; a null context drops the event and only logs.
     */
    private void sendMapEvent(String eventname, WritableMap params){
        if(mReactContext != null){
            mReactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventname, params);
            Log.i("RNFriendModule", "mReactContext is not null");
        }else{
            Log.i("RNFriendModule", "mReactContext is null");
        }
    }

    /**
     * Same null handling as sendMapEvent, for an array payload.
     */
    private void sendArrayEvent(String eventname, WritableArray warr){
        if(mReactContext != null){
            mReactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventname, warr);
            Log.i("RNEasemobModule", "mReactContext is not null");
        }else{
            Log.i("RNEasemobModule", "mReactContext is null");
        }
    }

    public FriendModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mReactContext = reactContext;
    }

    @Override
    public String getName() {
        // The name JS uses to find this module among the native modules.
        return "FriendModule";
    }

    @ReactMethod
    public void getFriendList(Promise promise){
        try {
            // Reads the contact list from the server and copies each username into a JS array in
            // the order returned; an empty list resolves an empty array.
            List<String> usernames = EMClient.getInstance().contactManager().getAllContactsFromServer();
            Log.d("usernames::::::", "" + usernames.toString() + "11111");
            WritableArray array = new WritableNativeArray();
            for (int i = 0; i < usernames.size(); i++){
                array.pushString(usernames.get(i));
            }
            promise.resolve(array);
        } catch (HyphenateException e) {
            // The promise is settled before the stack trace is printed; the rejection code is the
            // int error code as a string.
            promise.reject(e.getErrorCode() + "", e.getDescription(), e);
            e.printStackTrace();
        }
    }


    /**
     * 添加好友
     * @param toAddUsername 添加好友的username
     * @param reason 添加好友理由
     */
    @ReactMethod
    public void addContact(String toAddUsername, String reason, Promise promise){
        try {
            // Only sends the request, and resolves with the username once it is sent. The other
            // user's answer arrives through the listener's onFriendRequestAccepted or
            // onFriendRequestDeclined.
            EMClient.getInstance().contactManager().addContact(toAddUsername, reason);
            promise.resolve(toAddUsername);
            Log.d("addContactSuccess", "添加好友成功");
        } catch (HyphenateException e) {
            promise.reject(e.getErrorCode()+"", e.getDescription(), e);
            Log.d("addContactFailed", "添加好友失败");
            e.printStackTrace();
        }
    }

    /**
     *
     * @param toDeleteUsername 删除好友
     */
    @ReactMethod
    public void delContract(String toDeleteUsername, Promise promise){
        try {
            // Resolves with the deleted username once the SDK call returns without throwing.
            EMClient.getInstance().contactManager().deleteContact(toDeleteUsername);
            promise.resolve(toDeleteUsername);
            Log.d("delContactSuccess", "删除好友成功");
        } catch (HyphenateException e) {
            promise.reject(e.getErrorCode()+"", e.getDescription(), e);
            Log.d("delContactFailed", "删除好友失败");
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void acceptInvitation(String username, Promise promise){
        try {
            // Takes the requester's username, the same key that onContactInvited events carry, and
            // resolves with it once the acceptance is sent.
            EMClient.getInstance().contactManager().acceptInvitation(username);
            promise.resolve(username);
            Log.d("acceptSuccess", "同意好友请求成功");
        } catch (HyphenateException e) {
            promise.reject(e.getErrorCode()+"", e.getDescription(), e);
            Log.d("acceptFailed", "同意好友请求失败");
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void declineInvitation(String username, Promise promise){
        try {
            // Same shape as acceptInvitation but declines the request; a failure rejects with the
            // SDK code and description.
            EMClient.getInstance().contactManager().declineInvitation(username);
            promise.resolve(username);
            Log.d("declineSuccess", "拒绝好友请求成功");
        } catch (HyphenateException e) {
            promise.reject(e.getErrorCode()+"", e.getDescription(), e);
            Log.d("declineFailed", "拒绝好友请求失败");
            e.printStackTrace();
        }
    }

    /** Resolves with the blacklisted usernames, as getFriendList does with the contacts. */
    @ReactMethod
    public void getBlackListFromServer(Promise promise){
        try {
            List<String> usernames = EMClient.getInstance().contactManager().getBlackListFromServer();
            WritableArray array = new WritableNativeArray();
            for (int i = 0; i < usernames.size(); i++){
                array.pushString(usernames.get(i));
            }
            promise.resolve(array);
            Log.d("getBlackListSuccess", "获取黑名单列表成功");
        } catch (HyphenateException e) {
            promise.reject(e.getErrorCode()+"", e.getDescription(), e);
            Log.d("getBlackListFailed", "获取黑名单列表失败");
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getBlackListUsernames(Promise promise){
        // This call declares no HyphenateException, so there is no try block and no rejection
        // path; it resolves with the usernames, an empty array when there are none.
        List<String> usernames = EMClient.getInstance().contactManager().getBlackListUsernames();
        WritableArray array = new WritableNativeArray();
        for (int i = 0; i < usernames.size(); i++){
            array.pushString(usernames.get(i));
        }
        promise.resolve(array);
    }

    @ReactMethod
    public void addUserToBlackList(String username, Promise promise){
        try {
            // The true flag is handed to the SDK as it stands; on success the promise resolves
            // with the blacklisted username.
            EMClient.getInstance().contactManager().addUserToBlackList(username, true);
            promise.resolve(username);
            Log.d("addBlackListSuccess", "添加黑名单成功");
        } catch (HyphenateException e) {
            promise.reject(e.getErrorCode()+"", e.getDescription(), e);
            Log.d("addBlackListSuccess", "添加黑名单失败，错误信息为：" + e.getMessage());
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void removeUserFromBlackList(String username, Promise promise){
        try {
            // Resolves with the username taken off the blacklist.
            EMClient.getInstance().contactManager().removeUserFromBlackList(username);
            promise.resolve(username);
            Log.d("removeBlackListSuccess", "移除黑名单成功");
        } catch (HyphenateException e) {
            promise.reject(e.getErrorCode()+"", e.getDescription(), e);
            Log.d("removeBlackListSuccess", "移除黑名单失败，错误信息为：" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * One instance is shared by registerFriendListener and removeFriendListener, so removal
     * detaches the listener that was set; each callback emits an event named after itself.
     */
    EMContactListener contactListener = new EMContactListener() {
        @Override
        public void onContactAdded(final String username) {
            WritableMap map = Arguments.createMap();
            map.putString("username", username);
            sendMapEvent("onContactAdded", map);
        }
        @Override
        public void onContactDeleted(final String username) {
            WritableMap map = Arguments.createMap();
            map.putString("username", username);
            sendMapEvent("onContactDeleted", map);
        }
        @Override
        public void onContactInvited(final String username, final String reason) {
            WritableMap map = Arguments.createMap();
            map.putString("username", username);
            // Invitations also carry the SDK's reason string under the key reason.
            map.putString("reason", reason);
            sendMapEvent("onContactInvited", map);
        }
        @Override
        public void onFriendRequestAccepted(String username) {
            WritableMap map = Arguments.createMap();
            map.putString("username", username);
            sendMapEvent("onFriendRequestAccepted", map);
        }
        @Override
        public void onFriendRequestDeclined(String username) {
            WritableMap map = Arguments.createMap();
            map.putString("username", username);
            sendMapEvent("onFriendRequestDeclined", map);
        }
    };

    @ReactMethod
    public void registerFriendListener(){
        Log.d("EMClient.getInstance():", EMClient.getInstance() + "");
        // No contact events reach JS until this listener has been installed.
        EMClient.getInstance().contactManager().setContactListener(contactListener);
    }

    @ReactMethod
    public void removeFriendListener(){
        // Detaches the same contactListener instance that registerFriendListener installed.
        EMClient.getInstance().contactManager().removeContactListener(contactListener);
    }

    private void setNotify(){
        Intent intent = new Intent(getReactApplicationContext(), AutoReceiver.class);
        intent.setAction("VIDEO_TIMER");
        // Request code 0 and flags 0 mean a later call with an equal intent reuses the existing
        // PendingIntent.
        PendingIntent sender = PendingIntent.getBroadcast(getReactApplicationContext(), 0, intent, 0);
        AlarmManager am = (AlarmManager) getReactApplicationContext().getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 10000, sender);
    }
}
