// Part of the Hyphenate chat SDK stand-in: the vendor's chat server, in memory, in this process.
// It keeps the accounts, contacts, blacklists, conversations, groups and chat rooms, and the events
// that wait for a user who is not logged in.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ChatServer {
    static final int INVALID_USER_NAME = 101;
    static final int INVALID_PASSWORD = 102;
    static final int USER_ALREADY_LOGIN = 200;
    static final int USER_NOT_LOGIN = 201;
    static final int USER_AUTHENTICATION_FAILED = 202;
    static final int USER_ALREADY_EXIST = 203;
    static final int USER_NOT_FOUND = 204;
    static final int USER_PERMISSION_DENIED = 210;
    static final int FILE_NOT_FOUND = 401;
    static final int GROUP_INVALID_ID = 600;
    static final int GROUP_NOT_JOINED = 602;
    static final int GROUP_PERMISSION_DENIED = 603;
    static final int GROUP_MEMBERS_FULL = 604;
    static final int CHATROOM_INVALID_ID = 700;
    static final int CHATROOM_PERMISSION_DENIED = 703;
    static final int CALL_NO_ACTIVE_CALL = 800;

    static final class Account {
        final String password;
        final Set<String> contacts = new LinkedHashSet<>();
        final Map<String, String> invitations = new LinkedHashMap<>();
        final Set<String> blacklist = new LinkedHashSet<>();
        final Map<String, EMConversation> conversations = new LinkedHashMap<>();
        final List<Runnable> pending = new ArrayList<>();
        /** The caller of a call that waits for this user to answer. */
        String incomingCaller;

        Account(String password) {
            this.password = password;
        }
    }

    static final Map<String, Account> accounts = new HashMap<>();
    static final Map<String, EMGroup> groups = new LinkedHashMap<>();
    static final Map<String, EMChatRoom> rooms = loadRooms();
    private static long sNextId = System.currentTimeMillis();

    private ChatServer() {
    }

    static synchronized String nextId() {
        return String.valueOf(++sNextId);
    }

    static Account account(String username) throws HyphenateException {
        Account account = accounts.get(username);
        if (account == null) {
            throw new HyphenateException(USER_NOT_FOUND, "user not found: " + username);
        }
        return account;
    }

    /** The chat rooms that the server's administrator set up: one "id|name|owner|description" a line. */
    private static Map<String, EMChatRoom> loadRooms() {
        Map<String, EMChatRoom> rooms = new LinkedHashMap<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                ChatServer.class.getResourceAsStream("chatrooms.txt"), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String[] f = line.split("\\|", -1);
                if (f.length == 4 && !line.startsWith("#")) {
                    rooms.put(f[0], new EMChatRoom(f[0], f[1], f[2], f[3]));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("chat rooms unreadable", e);
        }
        return rooms;
    }
}
