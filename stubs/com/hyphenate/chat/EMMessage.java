// Part of the Hyphenate chat SDK stand-in: a message, built to send with one of the create methods.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
    public enum Type { TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE }

    public enum ChatType { Chat, GroupChat, ChatRoom }

    private final String mMsgId = ChatServer.nextId();
    private final Type mType;
    private final EMMessageBody mBody;
    private final String mTo;
    private final Map<String, String> mAttributes = new HashMap<>();
    private ChatType mChatType = ChatType.Chat;
    String mFrom;
    long mMsgTime;
    EMCallBack mStatusCallback;

    private EMMessage(Type type, EMMessageBody body, String to) {
        mType = type;
        mBody = body;
        mTo = to;
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return new EMMessage(Type.TXT, new EMTextMessageBody(content), to);
    }

    public static EMMessage createVoiceSendMessage(String filePath, int length, String to) {
        return new EMMessage(Type.VOICE, new EMVoiceMessageBody(filePath, length), to);
    }

    public static EMMessage createImageSendMessage(String filePath, boolean sendOriginalImage, String to) {
        // sendOriginalImage is ignored here, while the SDK records it on the image body so that
        // the original file is sent rather than a compressed copy.
        return new EMMessage(Type.IMAGE, new EMImageMessageBody(filePath), to);
    }

    public static EMMessage createLocationSendMessage(double latitude, double longitude, String address, String to) {
        return new EMMessage(Type.LOCATION, new EMLocationMessageBody(address, latitude, longitude), to);
    }

    public static EMMessage createVideoSendMessage(String filePath, String thumbPath, int length, String to) {
        // thumbPath is ignored here, while the SDK keeps it on the video body as the thumbnail.
        return new EMMessage(Type.VIDEO, new EMVideoMessageBody(filePath, length), to);
    }

    public static EMMessage createFileSendMessage(String filePath, String to) {
        return new EMMessage(Type.FILE, new EMNormalFileMessageBody(filePath), to);
    }

    public void setAttribute(String key, String value) {
        mAttributes.put(key, value);
    }

    public String getStringAttribute(String key, String defaultValue) {
        String value = mAttributes.get(key);
        return value == null ? defaultValue : value;
    }

    public void setChatType(ChatType chatType) {
        mChatType = chatType;
    }

    public ChatType getChatType() {
        return mChatType;
    }

    public Type getType() {
        return mType;
    }

    public EMMessageBody getBody() {
        return mBody;
    }

    public String getMsgId() {
        return mMsgId;
    }

    public String getFrom() {
        return mFrom;
    }

    public String getTo() {
        return mTo;
    }

    public long getMsgTime() {
        return mMsgTime;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        mStatusCallback = callback;
    }
}
