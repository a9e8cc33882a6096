// Part of the Hyphenate chat SDK stand-in: one user's messages with another user, a group or a room.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    final List<EMMessage> mMessages = new ArrayList<>();
    int mUnreadMsgCount;

    public int getUnreadMsgCount() {
        return mUnreadMsgCount;
    }

    public void markAllMessagesAsRead() {
        mUnreadMsgCount = 0;
    }

    public EMMessage getLastMessage() {
        return mMessages.isEmpty() ? null : mMessages.get(mMessages.size() - 1);
    }

    /** Up to pageSize messages before startMsgId (before the end when it is empty), oldest first. */
    public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end = mMessages.size();
        if (startMsgId != null && !startMsgId.isEmpty()) {
            end = 0;
            while (end < mMessages.size() && !mMessages.get(end).getMsgId().equals(startMsgId)) {
                end++;
            }
        }
        return new ArrayList<>(mMessages.subList(Math.max(0, end - pageSize), end));
    }
}
