// Part of the Hyphenate chat SDK stand-in: contacts, invitations and the blacklist on the ChatServer.
package com.hyphenate.chat;

import com.hyphenate.EMContactListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMContactManager {
    private final EMClient mClient;
    final List<EMContactListener> mListeners = new CopyOnWriteArrayList<>();

    EMContactManager(EMClient client) {
        mClient = client;
    }

    public List<String> getAllContactsFromServer() throws HyphenateException {
        return new ArrayList<>(ChatServer.account(mClient.requireLogin()).contacts);
    }

    public void addContact(String username, String reason) throws HyphenateException {
        String me = mClient.requireLogin();
        ChatServer.Account invitee = ChatServer.account(username);
        if (username.equals(me) || invitee.contacts.contains(me)) {
            throw new HyphenateException(ChatServer.USER_ALREADY_EXIST, username + " is already a contact");
        }
        invitee.invitations.put(me, reason);
        mClient.notify(username, mListeners, l -> l.onContactInvited(me, reason));
    }

    private static void takeInvitation(String me, String inviter) throws HyphenateException {
        if (!ChatServer.account(me).invitations.containsKey(inviter)) {
            throw new HyphenateException(ChatServer.USER_NOT_FOUND, "no invitation from " + inviter);
        }
        ChatServer.account(me).invitations.remove(inviter);
    }

    public void acceptInvitation(String username) throws HyphenateException {
        String me = mClient.requireLogin();
        takeInvitation(me, username);
        ChatServer.account(me).contacts.add(username);
        ChatServer.account(username).contacts.add(me);
        mClient.notify(me, mListeners, l -> l.onContactAdded(username));
        mClient.notify(username, mListeners, l -> l.onFriendRequestAccepted(me));
        mClient.notify(username, mListeners, l -> l.onContactAdded(me));
    }

    public void declineInvitation(String username) throws HyphenateException {
        String me = mClient.requireLogin();
        takeInvitation(me, username);
        mClient.notify(username, mListeners, l -> l.onFriendRequestDeclined(me));
    }

    public void deleteContact(String username) throws HyphenateException {
        String me = mClient.requireLogin();
        if (!ChatServer.account(me).contacts.remove(username)) {
            throw new HyphenateException(ChatServer.USER_NOT_FOUND, username + " is not a contact");
        }
        ChatServer.account(username).contacts.remove(me);
        mClient.notify(username, mListeners, l -> l.onContactDeleted(me));
    }

    public List<String> getBlackListFromServer() throws HyphenateException {
        return new ArrayList<>(ChatServer.account(mClient.requireLogin()).blacklist);
    }

    /** The blacklist as last known; empty without a login. */
    public List<String> getBlackListUsernames() {
        // This reads the user's blacklist straight from the in-memory ChatServer, whereas the
        // Hyphenate SDK returns the copy it keeps on the device without asking the server.
        String me = mClient.currentUser();
        return me == null ? new ArrayList<>() : new ArrayList<>(ChatServer.accounts.get(me).blacklist);
    }

    public void addUserToBlackList(String username, boolean both) throws HyphenateException {
        String me = mClient.requireLogin();
        ChatServer.account(username);
        ChatServer.account(me).blacklist.add(username);
    }

    public void removeUserFromBlackList(String username) throws HyphenateException {
        if (!ChatServer.account(mClient.requireLogin()).blacklist.remove(username)) {
            throw new HyphenateException(ChatServer.USER_NOT_FOUND, username + " is not in the blacklist");
        }
    }

    public void setContactListener(EMContactListener listener) {
        mListeners.add(listener);
    }

    public void removeContactListener(EMContactListener listener) {
        mListeners.remove(listener);
    }
}
