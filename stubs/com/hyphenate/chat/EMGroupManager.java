// Part of the Hyphenate chat SDK stand-in: groups on the ChatServer. Only the owner renames, adds
// users or destroys a group, and the owner can't leave it.
package com.hyphenate.chat;

import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {
    public enum EMGroupStyle { EMGroupStylePrivateMemberCanInvite, EMGroupStylePublicJoinNeedApproval }

    private final EMClient mClient;
    final List<EMGroupChangeListener> mListeners = new CopyOnWriteArrayList<>();

    EMGroupManager(EMClient client) {
        mClient = client;
    }

    static EMGroup group(String groupId) throws HyphenateException {
        EMGroup group = ChatServer.groups.get(groupId);
        if (group == null) {
            throw new HyphenateException(ChatServer.GROUP_INVALID_ID, "no group " + groupId);
        }
        return group;
    }

    private EMGroup ownGroup(String groupId) throws HyphenateException {
        EMGroup group = group(groupId);
        if (!group.getOwner().equals(mClient.requireLogin())) {
            throw new HyphenateException(ChatServer.GROUP_PERMISSION_DENIED, "only the owner may do this");
        }
        return group;
    }

    /** The users to add: existing accounts not yet in the group, within its maxUsers. */
    private static List<String> newcomers(EMGroup group, String[] users) throws HyphenateException {
        List<String> newcomers = new ArrayList<>();
        for (String user : users) {
            ChatServer.account(user);
            if (!group.everyone().contains(user) && !newcomers.contains(user)) {
                newcomers.add(user);
            }
        }
        if (group.everyone().size() + newcomers.size() > group.mOptions.maxUsers) {
            throw new HyphenateException(ChatServer.GROUP_MEMBERS_FULL, "group is full");
        }
        return newcomers;
    }

    public EMGroup createGroup(String groupName, String desc, String[] allMembers, String reason,
                               EMGroupOptions option) throws HyphenateException {
        String me = mClient.requireLogin();
        // option.style is never read in this stub, so every style gives the same group, whereas in
        // the SDK the style sets whether the group is public and who may invite.
        EMGroup group = new EMGroup(ChatServer.nextId(), me, groupName, desc, option);
        List<String> members = newcomers(group, allMembers);
        ChatServer.groups.put(group.getGroupId(), group);
        for (String member : members) {
            if (option.inviteNeedConfirm) {
                group.mInvited.add(member);
                mClient.notify(member, mListeners, l -> l.onInvitationReceived(group.getGroupId(), groupName, me, reason));
            } else {
                group.mMembers.add(member);
                mClient.notify(member, mListeners, l -> l.onAutoAcceptInvitationFromGroup(group.getGroupId(), me, reason));
            }
        }
        return group;
    }

    public void asyncGetJoinedGroupsFromServer(EMValueCallBack<List<EMGroup>> callback) {
        try {
            String me = mClient.requireLogin();
            List<EMGroup> joined = new ArrayList<>();
            for (EMGroup group : ChatServer.groups.values()) {
                if (group.everyone().contains(me)) {
                    joined.add(group);
                }
            }
            callback.onSuccess(joined);
        } catch (HyphenateException e) {
            callback.onError(e.getErrorCode(), e.getDescription());
        }
    }

    public EMGroup getGroupFromServer(String groupId, boolean fetchMembers) throws HyphenateException {
        // fetchMembers is ignored in this stub, where the SDK uses it to decide whether the member
        // list is fetched along with the group.
        mClient.requireLogin();
        return group(groupId);
    }

    public void changeGroupName(String groupId, String changedGroupName) throws HyphenateException {
        ownGroup(groupId).mGroupName = changedGroupName;
    }

    public void changeGroupDescription(String groupId, String description) throws HyphenateException {
        ownGroup(groupId).mDescription = description;
    }

    public void addUsersToGroup(String groupId, String[] newmembers) throws HyphenateException {
        EMGroup group = ownGroup(groupId);
        for (String user : newcomers(group, newmembers)) {
            for (String member : group.everyone()) {
                if (!member.equals(group.getOwner())) {
                    mClient.notify(member, mListeners, l -> l.onMemberJoined(groupId, user));
                }
            }
            group.mInvited.remove(user);
            group.mMembers.add(user);
            mClient.notify(user, mListeners, l -> l.onAutoAcceptInvitationFromGroup(groupId, group.getOwner(), ""));
        }
    }

    public void leaveGroup(String groupId) throws HyphenateException {
        String me = mClient.requireLogin();
        EMGroup group = group(groupId);
        if (group.getOwner().equals(me)) {
            throw new HyphenateException(ChatServer.GROUP_PERMISSION_DENIED, "the owner can't leave the group");
        }
        if (!group.mMembers.remove(me) && !group.mAdmins.remove(me)) {
            throw new HyphenateException(ChatServer.GROUP_NOT_JOINED, "not a member of group " + groupId);
        }
        for (String member : group.everyone()) {
            mClient.notify(member, mListeners, l -> l.onMemberExited(groupId, me));
        }
    }

    public void destroyGroup(String groupId) throws HyphenateException {
        EMGroup group = ownGroup(groupId);
        ChatServer.groups.remove(groupId);
        for (String member : group.everyone()) {
            if (!member.equals(group.getOwner())) {
                mClient.notify(member, mListeners, l -> l.onGroupDestroyed(groupId, group.getGroupName()));
            }
        }
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        mListeners.add(listener);
    }

    public void removeGroupChangeListener(EMGroupChangeListener listener) {
        mListeners.remove(listener);
    }
}
