// Part of the Hyphenate chat SDK stand-in: sends messages through the ChatServer and keeps the
// logged-in user's conversations.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final EMClient mClient;
    final List<EMMessageListener> mListeners = new CopyOnWriteArrayList<>();

    EMChatManager(EMClient client) {
        mClient = client;
    }

    /**
     * Unlike the SDK, where sending is asynchronous and the status callback fires later, this
     * delivers to every recipient and runs the status callback before it returns.
     */
    public void sendMessage(EMMessage message) {
        try {
            String from = mClient.requireLogin();
            String to = message.getTo();
            List<String> recipients = new ArrayList<>();
            if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                EMGroup group = EMGroupManager.group(to);
                if (!group.everyone().contains(from)) {
                    throw new HyphenateException(ChatServer.GROUP_NOT_JOINED, "not a member of group " + to);
                }
                recipients.addAll(group.everyone());
            } else if (message.getChatType() == EMMessage.ChatType.ChatRoom) {
                EMChatRoom room = EMChatRoomManager.room(to);
                if (!room.mMembers.contains(from)) {
                    throw new HyphenateException(ChatServer.CHATROOM_PERMISSION_DENIED, "not in chat room " + to);
                }
                recipients.addAll(room.mMembers);
            } else {
                if (ChatServer.account(to).blacklist.contains(from)) {
                    throw new HyphenateException(ChatServer.USER_PERMISSION_DENIED, to + " has blocked " + from);
                }
                recipients.add(to);
            }
            if (message.getBody() instanceof EMFileMessageBody
                    && !new File(((EMFileMessageBody) message.getBody()).getLocalUrl()).isFile()) {
                throw new HyphenateException(ChatServer.FILE_NOT_FOUND, "file not found");
            }
            recipients.remove(from);
            message.mFrom = from;
            message.mMsgTime = System.currentTimeMillis();
            conversation(from, to).mMessages.add(message);
            for (String recipient : recipients) {
                EMConversation conversation = conversation(recipient,
                        message.getChatType() == EMMessage.ChatType.Chat ? from : to);
                conversation.mMessages.add(message);
                conversation.mUnreadMsgCount++;
                mClient.notify(recipient, mListeners, l -> l.onMessageReceived(Collections.singletonList(message)));
            }
            if (message.mStatusCallback != null) {
                message.mStatusCallback.onSuccess();
            }
        } catch (HyphenateException e) {
            if (message.mStatusCallback != null) {
                message.mStatusCallback.onError(e.getErrorCode(), e.getDescription());
            }
        }
    }

    private static EMConversation conversation(String user, String id) {
        return ChatServer.accounts.get(user).conversations.computeIfAbsent(id, k -> new EMConversation());
    }

    private Map<String, EMConversation> conversations() {
        String user = mClient.currentUser();
        return user == null ? new LinkedHashMap<>() : ChatServer.accounts.get(user).conversations;
    }

    public Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(conversations());
    }

    public EMConversation getConversation(String id) {
        return conversations().get(id);
    }

    public void markAllConversationsAsRead() {
        for (EMConversation conversation : conversations().values()) {
            conversation.markAllMessagesAsRead();
        }
    }

    public void addMessageListener(EMMessageListener listener) {
        mListeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        mListeners.remove(listener);
    }
}
