// Part of the Hyphenate chat SDK stand-in: the ChatServer's public chat rooms. Only a room's owner
// changes its subject or description.
package com.hyphenate.chat;

import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatRoomManager {
    private final EMClient mClient;
    final List<EMChatRoomChangeListener> mListeners = new CopyOnWriteArrayList<>();

    EMChatRoomManager(EMClient client) {
        mClient = client;
    }

    static EMChatRoom room(String roomId) throws HyphenateException {
        EMChatRoom room = ChatServer.rooms.get(roomId);
        if (room == null) {
            throw new HyphenateException(ChatServer.CHATROOM_INVALID_ID, "no chat room " + roomId);
        }
        return room;
    }

    private EMChatRoom ownRoom(String roomId) throws HyphenateException {
        EMChatRoom room = room(roomId);
        if (!room.getOwner().equals(mClient.requireLogin())) {
            throw new HyphenateException(ChatServer.CHATROOM_PERMISSION_DENIED, "only the owner may do this");
        }
        return room;
    }

    /** A page of pageSize rooms from the cursor (the index to start at; null is the start). */
    public EMCursorResult<EMChatRoom> fetchPublicChatRoomsFromServer(int pageSize, String cursor) throws HyphenateException {
        mClient.requireLogin();
        List<EMChatRoom> all = new ArrayList<>(ChatServer.rooms.values());
        // The cursor is parsed here as a plain list index, and the result carries no next cursor,
        // whereas in the SDK the cursor is a string that the server hands back in each
        // EMCursorResult.
        int from = cursor == null ? 0 : Integer.parseInt(cursor);
        int to = Math.min(all.size(), from + pageSize);
        return new EMCursorResult<>(new ArrayList<>(all.subList(from, to)));
    }

    public EMChatRoom fetchChatRoomFromServer(String roomId) throws HyphenateException {
        mClient.requireLogin();
        return room(roomId);
    }

    public void joinChatRoom(String roomId, EMValueCallBack<EMChatRoom> callback) {
        try {
            String me = mClient.requireLogin();
            EMChatRoom room = room(roomId);
            if (room.mMembers.add(me)) {
                for (String member : room.mMembers) {
                    if (!member.equals(me)) {
                        mClient.notify(member, mListeners, l -> l.onMemberJoined(roomId, me));
                    }
                }
            }
            callback.onSuccess(room);
        } catch (HyphenateException e) {
            callback.onError(e.getErrorCode(), e.getDescription());
        }
    }

    public void leaveChatRoom(String roomId) {
        String me = mClient.currentUser();
        EMChatRoom room = ChatServer.rooms.get(roomId);
        if (me != null && room != null && room.mMembers.remove(me)) {
            for (String member : room.mMembers) {
                mClient.notify(member, mListeners, l -> l.onMemberExited(roomId, room.getName(), me));
            }
        }
    }

    public void changeChatRoomSubject(String chatRoomId, String newSubject) throws HyphenateException {
        ownRoom(chatRoomId).mName = newSubject;
    }

    public void changeChatroomDescription(String chatRoomId, String newDescription) throws HyphenateException {
        ownRoom(chatRoomId).mDescription = newDescription;
    }

    public void addChatRoomChangeListener(EMChatRoomChangeListener listener) {
        mListeners.add(listener);
    }

    public void removeChatRoomChangeListener(EMChatRoomChangeListener listener) {
        mListeners.remove(listener);
    }
}
