// Part of the Hyphenate chat SDK stand-in: a group on the ChatServer.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class EMGroup {
    private final String mGroupId;
    private final String mOwner;
    final EMGroupOptions mOptions;
    final List<String> mMembers = new ArrayList<>();
    final List<String> mAdmins = new ArrayList<>();
    final Set<String> mInvited = new LinkedHashSet<>();
    String mGroupName;
    String mDescription;

    EMGroup(String groupId, String owner, String groupName, String description, EMGroupOptions options) {
        mGroupId = groupId;
        mOwner = owner;
        mGroupName = groupName;
        mDescription = description;
        mOptions = options;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getOwner() {
        return mOwner;
    }

    public List<String> getMembers() {
        return new ArrayList<>(mMembers);
    }

    public List<String> getAdminList() {
        return new ArrayList<>(mAdmins);
    }

    /** The owner, the admins and the members. */
    List<String> everyone() {
        List<String> everyone = new ArrayList<>();
        everyone.add(mOwner);
        everyone.addAll(mAdmins);
        everyone.addAll(mMembers);
        return everyone;
    }
}
