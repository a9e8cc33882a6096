// Part of the Hyphenate chat SDK stand-in: a public chat room on the ChatServer.
package com.hyphenate.chat;

import java.util.LinkedHashSet;
import java.util.Set;

public class EMChatRoom {
    private final String mId;
    private final String mOwner;
    final Set<String> mMembers = new LinkedHashSet<>();
    String mName;
    String mDescription;

    EMChatRoom(String id, String name, String owner, String description) {
        mId = id;
        mName = name;
        mOwner = owner;
        mDescription = description;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getOwner() {
        return mOwner;
    }

    public String getDescription() {
        return mDescription;
    }
}
