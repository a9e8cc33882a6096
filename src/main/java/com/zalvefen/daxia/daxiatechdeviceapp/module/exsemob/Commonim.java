/*
 * Wraps EMClient calls for the chat module and returns their results to JS in two ways. One-off
 * calls settle a promise through promiseCallBack, while history reads and SDK listeners emit
 * device events through emit. Both paths turn messages into maps with messageToMap, so sent,
 * received and stored messages share one shape. The three listeners are held in final fields so
 * the register and unregister methods add and remove the same instance.
 */
package com.zalvefen.daxia.daxiatechdeviceapp.module.exsemob;

import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;
import java.util.function.Supplier;

/**
 * The chat calls that EasemobModule hands on: accounts, sending, history and the listeners whose
 * events reach JS.
 */
public class Commonim {

    /**
     * Kept only to reach the JS device-event emitter.
     */
    private final ReactApplicationContext mReactContext;

    public Commonim(ReactApplicationContext reactContext) {
        mReactContext = reactContext;
    }

    private void emit(String eventName, Object data) {
        // JS has to subscribe to each event name used in this class to see its data.
        mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, data);
    }

    /** Settles the promise with the given value on success, or with the SDK's code and description. */
    private static EMCallBack promiseCallBack(final Promise promise, final Supplier<Object> value) {
        // The value is computed only on success, when the SDK calls back, so send resolves with
        // the message as it stands after sending.
        return new EMCallBack() {
            @Override
            public void onSuccess() {
                promise.resolve(value.get());
            }

            @Override
            public void onError(int code, String error) {
                // Promise codes are strings, so the SDK's numeric code is turned into one; for
                // example 201 becomes "201".
                promise.reject(code + "", error);
            }

            // Progress is dropped; JS sees only the final outcome.
            @Override
            public void onProgress(int progress, String status) {
            }
        };
    }

    public void Register(ReactApplicationContext context, String username, String password, Promise promise) {
        try {
            // createAccount reports failure by throwing rather than through a callback, so the
            // promise is settled here directly.
            EMClient.getInstance().createAccount(username, password);
            promise.resolve(null);
        } catch (HyphenateException e) {
            promise.reject(e.getErrorCode() + "", e.getDescription(), e);
        }
    }

    public void Login(String username, String password, Promise promise) {
        EMClient.getInstance().login(username, password, promiseCallBack(promise, () -> null));
    }

    public void logout(Promise promise) {
        EMClient.getInstance().logout(true, promiseCallBack(promise, () -> null));
    }

    /** The message as JS sees it: its header, its "extra" attribute and its body's own fields. */
    private static WritableMap messageToMap(EMMessage message) {
        WritableMap map = new WritableNativeMap();
        map.putString("msgId", message.getMsgId());
        map.putString("from", message.getFrom());
        map.putString("to", message.getTo());
        map.putString("type", message.getType().name());
        map.putString("chatType", message.getChatType().name());
        // The millisecond timestamp goes in as a double because the map has no long slot; values
        // below 2^53 stay exact.
        map.putDouble("time", message.getMsgTime());
        // Defaults to an empty string when the message has no "extra" attribute, so JS always gets
        // a string.
        map.putString("extra", message.getStringAttribute("extra", ""));
        EMMessageBody body = message.getBody();
        // The body checks are separate ifs, not else-ifs, so a body that is an instance of several
        // of these types gets every matching group of fields. Voice length and video duration
        // share the "length" key.
        if (body instanceof EMTextMessageBody) {
            map.putString("message", ((EMTextMessageBody) body).getMessage());
        }
        if (body instanceof EMFileMessageBody) {
            map.putString("localUrl", ((EMFileMessageBody) body).getLocalUrl());
            map.putString("fileName", ((EMFileMessageBody) body).getFileName());
        }
        if (body instanceof EMVoiceMessageBody) {
            map.putInt("length", ((EMVoiceMessageBody) body).getLength());
        }
        if (body instanceof EMVideoMessageBody) {
            map.putInt("length", ((EMVideoMessageBody) body).getDuration());
        }
        if (body instanceof EMLocationMessageBody) {
            EMLocationMessageBody location = (EMLocationMessageBody) body;
            map.putString("address", location.getAddress());
            map.putDouble("latitude", location.getLatitude());
            map.putDouble("longitude", location.getLongitude());
        }
        return map;
    }

    private static WritableArray messagesToArray(List<EMMessage> messages) {
        WritableArray array = new WritableNativeArray();
        for (EMMessage message : messages) {
            array.pushMap(messageToMap(message));
        }
        return array;
    }

    /**
     * Sends with the "extra" attribute; type "group" is a group chat, "chatroom" a chat room and
     * anything else one-to-one. Resolves with the sent message.
     */
    private void send(final EMMessage message, String extra, String type, final Promise promise) {
        // Image, location, video and file senders pass null as the type, so they always send
        // one-to-one.
        message.setAttribute("extra", extra);
        if ("group".equals(type)) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if ("chatroom".equals(type)) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        }
        // The status callback is attached before sendMessage so the outcome cannot be missed; it
        // settles the promise with the message map or the SDK error.
        message.setMessageStatusCallback(promiseCallBack(promise, () -> messageToMap(message)));
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    public void SendText(String toUser, String content, String extra, String type, Promise promise) {
        send(EMMessage.createTxtSendMessage(content, toUser), extra, type, promise);
    }

    public void SendAudio(String toUser, String audioPath, int length, String extra, String type, Promise promise) {
        send(EMMessage.createVoiceSendMessage(audioPath, length, toUser), extra, type, promise);
    }

    public void SendImage(String toUser, String photoPath, String extra, Promise promise) {
        send(EMMessage.createImageSendMessage(photoPath, false, toUser), extra, null, promise);
    }

    /**
     * latitude and longitude are unboxed when passed on, so both must be non-null.
     */
    public void SendLocation(String toUser, String address, Double latitude, Double longitude, String extra, Promise promise) {
        send(EMMessage.createLocationSendMessage(latitude, longitude, address, toUser), extra, null, promise);
    }

    public void SendVideo(String toUser, String filePath, int length, String extra, Promise promise) {
        // No thumbnail path is given for the video.
        send(EMMessage.createVideoSendMessage(filePath, null, length, toUser), extra, null, promise);
    }

    public void SendFile(String toUser, String filePath, String extra, Promise promise) {
        send(EMMessage.createFileSendMessage(filePath, toUser), extra, null, promise);
    }

    /**
     * Answers through the onLastMessage event rather than a promise; the data is null when there
     * is no conversation with that user or it holds no message.
     */
    public void getLastMessage(String username) {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(username);
        EMMessage last = conversation == null ? null : conversation.getLastMessage();
        emit("onLastMessage", last == null ? null : messageToMap(last));
    }

    /**
     * Pages history from the local database starting at msgId, up to size messages, and emits them
     * as one onLoadMoreMsg array.
     */
    public void loadMoreMsgFromDB(String username, String msgId, int size) {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(username);
        if (conversation == null) {
            // An unknown conversation still emits, with an empty array, so JS always gets an array
            // for this event.
            emit("onLoadMoreMsg", new WritableNativeArray());
            return;
        }
        emit("onLoadMoreMsg", messagesToArray(conversation.loadMoreMsgFromDB(msgId, size)));
    }

    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // A batch of received messages arrives at JS as one event whose data is an array of
            // message maps.
            emit("onMessageReceived", messagesToArray(messages));
        }
    };

    private final EMConnectionListener connectionListener = new EMConnectionListener() {
        @Override
        public void onConnected() {
            emit("onConnected", null);
        }

        @Override
        public void onDisconnected(int errorCode) {
            // The disconnect code is wrapped in a map as errorCode so JS receives an object, while
            // onConnected carries null.
            WritableMap map = new WritableNativeMap();
            map.putInt("errorCode", errorCode);
            emit("onDisconnected", map);
        }
    };

    private final EMCallStateChangeListener callStateListener = new EMCallStateChangeListener() {
        @Override
        public void onCallStateChanged(CallState callState, CallError error) {
            Log.d("Commonim", "call state " + callState);
            WritableMap map = new WritableNativeMap();
            // State and error go to JS as their enum constant names.
            map.putString("state", callState.name());
            map.putString("error", error.name());
            emit("onCallStateChanged", map);
        }
    };

    /**
     * Each register method pairs with the unregister below it; both pass the same field, so
     * removal finds the listener that was added.
     */
    public void registerMessageEventListener() {
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    public void unregisterMessageEventListener() {
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    public void registerStatusEventListener() {
        EMClient.getInstance().addConnectionListener(connectionListener);
    }

    public void unRegisterStatusEventListener() {
        EMClient.getInstance().removeConnectionListener(connectionListener);
    }

    public void registerCallStateChangeListener() {
        EMClient.getInstance().callManager().addCallStateChangeListener(callStateListener);
    }

    public void unRegisterCallStateChangeListener() {
        EMClient.getInstance().callManager().removeCallStateChangeListener(callStateListener);
    }
}
