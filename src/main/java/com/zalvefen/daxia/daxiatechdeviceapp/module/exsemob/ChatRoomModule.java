/*
 * Exposes chat-room operations of the Hyphenate SDK to JavaScript as a React Native native module.
 * Listing, detail, renaming and leaving call the SDK's chatroomManager directly and settle the JS
 * promise within the same call, while joining settles it later from an SDK callback. Room changes
 * flow the other way: once registnerChatRoomListener adds mListener, the SDK's destroy, join and
 * exit notifications are turned into maps and emitted as device events through sendMapEvent.
 * Registration and removal pass the same listener field, so unRegistenerChatRoomListener detaches
 * what an earlier register added.
 */
package com.zalvefen.daxia.daxiatechdeviceapp.module.exsemob;

import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCursorResult;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;

public class ChatRoomModule extends ReactContextBaseJavaModule {

    /**
     * Kept from construction so the listener callbacks, which run outside any JS call, can still
     * reach the device event emitter.
     */
    private ReactContext mReactContext;

    /**
     * Emits params to JS listeners under eventname; when the context is null the event is dropped
     * and only a log line is written.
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

    public ChatRoomModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mReactContext = reactContext;
    }

    @Override
    public String getName() {
        // The name JS uses to find this module among the native modules.
        return "ChatRoomModule";
    }

    //获取聊天室列表
    @ReactMethod
    public void getChatRoomList(Promise promise){
        try {
            // A null cursor starts at the first page; only this one page, of at most 10 rooms, is
            // resolved, each room becoming a map with Name and Id.
            EMCursorResult<EMChatRoom> result = EMClient.getInstance().chatroomManager()
                                                        .fetchPublicChatRoomsFromServer(10, null);
            WritableNativeArray array = new WritableNativeArray();
            // An empty page gives an empty array rather than a rejection.
            for (int i = 0; i < result.getData().size(); i++){
                WritableMap map = new WritableNativeMap();
                map.putString("Name", result.getData().get(i).getName());
                map.putString("Id", result.getData().get(i).getId());
                array.pushMap(map);
            }
            promise.resolve(array);
        } catch (HyphenateException e) {
            e.printStackTrace();
            // Concatenating with the empty string turns the int error code into the string code
            // that Promise.reject takes.
            promise.reject(e.getErrorCode()+"", e.getDescription(), e);
        }
    }

    @ReactMethod
    public void getChatRoomDetail(String roomId, Promise promise){
        try {
            // Resolves with a one-element array holding a map of Name, Id, Owner and Description,
            // not with the map itself, so JS reads element 0.
            EMChatRoom room = EMClient.getInstance().chatroomManager().fetchChatRoomFromServer(roomId);
            WritableNativeArray array = new WritableNativeArray();
            WritableMap map = new WritableNativeMap();
            map.putString("Name", room.getName());
            map.putString("Id", room.getId());
            map.putString("Owner", room.getOwner());
            map.putString("Description", room.getDescription());
            array.pushMap(map);
            promise.resolve(array);
        } catch (HyphenateException e) {
            e.printStackTrace();
            promise.reject(e.getErrorCode()+"", e.getDescription(), e);
        }
    }

    @ReactMethod
    public void addChatRoom(final String roomId, final Promise promise){
        // joinChatRoom takes a callback, so this method returns at once and the promise settles
        // later in onSuccess or onError.
        EMClient.getInstance().chatroomManager().joinChatRoom(roomId, new EMValueCallBack<EMChatRoom>() {
            @Override
            public void onSuccess(EMChatRoom emChatRoom) {
                WritableMap map = new WritableNativeMap();
                map.putString("Name", emChatRoom.getName());
                map.putString("Id", emChatRoom.getId());
                // Unlike getChatRoomDetail, the joined room is resolved as a bare map with Name
                // and Id.
                promise.resolve(map);
            }

            @Override
            public void onError(int code, String error) {
                // The int code becomes the string rejection code; no Throwable is attached.
                promise.reject(code + "", error, null);
            }
        });
    }

    /**
     * Any tag other than "roomName", including an unknown one, changes the description instead of
     * the subject. Resolves with the room id once the change is made; a refusal rejects.
     */
    @ReactMethod
    public void changeRoomNameOrRoomDescription(String tag, String chatroomId, String text, Promise promise){
        try {
            if (tag.equals("roomName")) {
                EMClient.getInstance().chatroomManager().changeChatRoomSubject(chatroomId, text);
            } else {
                EMClient.getInstance().chatroomManager().changeChatroomDescription(chatroomId, text);
            }
            promise.resolve(chatroomId);
        } catch (HyphenateException e) {
            e.printStackTrace();
            promise.reject(e.getErrorCode()+"", e.getDescription(), e);
        }
    }

    @ReactMethod
    public void leaveChatRoom(String roomId, Promise promise){
        // The promise resolves with null right after this call; no outcome of the leave is passed
        // back.
        EMClient.getInstance().chatroomManager().leaveChatRoom(roomId);
        promise.resolve(null);
    }

    /**
     * Shared by the register and unregister methods below; it must stay the same object so removal
     * finds the one that was added.
     */
    EMChatRoomChangeListener mListener = new EMChatRoomChangeListener() {
        @Override
        public void onChatRoomDestroyed(String roomId, String roomName) {
            WritableMap map = new WritableNativeMap();
            map.putString("roomId", roomId);
            map.putString("roomName", roomName);
            // The payload keys are roomId and roomName.
            sendMapEvent("onChatRoomDestroyed", map);
        }

        @Override
        public void onMemberJoined(String roomId, String participant) {
            WritableMap map = new WritableNativeMap();
            map.putString("roomId", roomId);
            map.putString("userName", participant);
            sendMapEvent("onMemberJoined", map);
        }

        @Override
        public void onMemberExited(String roomId, String roomName, String participant) {
            WritableMap map = new WritableNativeMap();
            map.putString("roomId", roomId);
            map.putString("userName", participant);
            // The event carries only roomId and userName; the roomName argument is not forwarded.
            sendMapEvent("onMemberExited", map);
        }

        @Override
        public void onRemovedFromChatRoom(String roomId, String roomName, String participant) {

        }

        @Override
        public void onMuteListAdded(String chatRoomId, List<String> mutes, long expireTime) {

        }

        @Override
        public void onMuteListRemoved(String chatRoomId, List<String> mutes) {

        }

        @Override
        public void onAdminAdded(String chatRoomId, String admin) {

        }

        @Override
        public void onAdminRemoved(String chatRoomId, String admin) {

        }

        @Override
        public void onOwnerChanged(String chatRoomId, String newOwner, String oldOwner) {

        }

        @Override
        public void onAnnouncementChanged(String chatRoomId, String announcement) {

        }
    };

    @ReactMethod
    public void registnerChatRoomListener(){
        EMClient.getInstance().chatroomManager().addChatRoomChangeListener(mListener);
    }

    @ReactMethod
    public void unRegistenerChatRoomListener(){
        EMClient.getInstance().chatroomManager().removeChatRoomChangeListener(mListener);
    }
}
