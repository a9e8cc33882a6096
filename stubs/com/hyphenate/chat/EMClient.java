// Part of the Hyphenate chat SDK stand-in (the served SDK is another API, native, and needs the
// vendor's servers): the client of the in-memory ChatServer. One user is logged in at a time; an
// event for a user who is not logged in waits for that user's next login.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EMClient {
    private static final EMClient sInstance = new EMClient();

    private final EMChatManager mChatManager = new EMChatManager(this);
    private final EMContactManager mContactManager = new EMContactManager(this);
    private final EMGroupManager mGroupManager = new EMGroupManager(this);
    private final EMChatRoomManager mChatRoomManager = new EMChatRoomManager(this);
    private final EMCallManager mCallManager = new EMCallManager(this);
    private final List<EMConnectionListener> mConnectionListeners = new CopyOnWriteArrayList<>();
    private Context mContext;
    private String mCurrentUser;

    public static EMClient getInstance() {
        return sInstance;
    }

    /** A new app process: no user logged in yet, and no listeners. */
    public synchronized void init(Context context, EMOptions options) {
        // The options argument is never read in this stub, while the SDK's init applies the
        // EMOptions it is given.
        mContext = context.getApplicationContext();
        mCurrentUser = null;
        mConnectionListeners.clear();
        mChatManager.mListeners.clear();
        mContactManager.mListeners.clear();
        mGroupManager.mListeners.clear();
        mChatRoomManager.mListeners.clear();
        mCallManager.mListeners.clear();
    }

    private void checkInit() {
        if (mContext == null) {
            throw new IllegalStateException("EMClient.init has not been called");
        }
    }

    public void createAccount(String username, String password) throws HyphenateException {
        checkInit();
        if (username == null || username.isEmpty()) {
            throw new HyphenateException(ChatServer.INVALID_USER_NAME, "username is empty");
        }
        if (password == null || password.isEmpty()) {
            throw new HyphenateException(ChatServer.INVALID_PASSWORD, "password is empty");
        }
        synchronized (ChatServer.class) {
            if (ChatServer.accounts.containsKey(username)) {
                throw new HyphenateException(ChatServer.USER_ALREADY_EXIST, "user already exists: " + username);
            }
            ChatServer.accounts.put(username, new ChatServer.Account(password));
        }
    }

    /**
     * Here the callback and the connection listeners run on the calling thread before login
     * returns, whereas the SDK's login is asynchronous and reports through the callback later.
     */
    public void login(String username, String password, EMCallBack callback) {
        checkInit();
        ChatServer.Account account = ChatServer.accounts.get(username);
        if (mCurrentUser != null) {
            callback.onError(ChatServer.USER_ALREADY_LOGIN, "already logged in as " + mCurrentUser);
        } else if (username == null || username.isEmpty()) {
            callback.onError(ChatServer.INVALID_USER_NAME, "username is empty");
        } else if (account == null) {
            callback.onError(ChatServer.USER_NOT_FOUND, "user not found: " + username);
        } else if (!account.password.equals(password)) {
            callback.onError(ChatServer.USER_AUTHENTICATION_FAILED, "wrong password");
        } else {
            mCurrentUser = username;
            callback.onSuccess();
            for (EMConnectionListener listener : mConnectionListeners) {
                listener.onConnected();
            }
            List<Runnable> pending = new ArrayList<>(account.pending);
            account.pending.clear();
            for (Runnable event : pending) {
                event.run();
            }
        }
    }

    /**
     * unbindToken is not read in this stub, where the SDK uses it to decide whether to unbind the
     * device's push token.
     */
    public void logout(boolean unbindToken, EMCallBack callback) {
        checkInit();
        boolean wasLoggedIn = mCurrentUser != null;
        mCurrentUser = null;
        callback.onSuccess();
        if (wasLoggedIn) {
            for (EMConnectionListener listener : mConnectionListeners) {
                listener.onDisconnected(ChatServer.USER_NOT_LOGIN);
            }
        }
    }

    public void addConnectionListener(EMConnectionListener listener) {
        mConnectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        mConnectionListeners.remove(listener);
    }

    public EMChatManager chatManager() {
        checkInit();
        return mChatManager;
    }

    public EMContactManager contactManager() {
        checkInit();
        return mContactManager;
    }

    public EMGroupManager groupManager() {
        checkInit();
        return mGroupManager;
    }

    public EMChatRoomManager chatroomManager() {
        checkInit();
        return mChatRoomManager;
    }

    public EMCallManager callManager() {
        checkInit();
        return mCallManager;
    }

    Context context() {
        return mContext;
    }

    String currentUser() {
        return mCurrentUser;
    }

    /** The logged-in user, or a refusal. */
    String requireLogin() throws HyphenateException {
        if (mCurrentUser == null) {
            throw new HyphenateException(ChatServer.USER_NOT_LOGIN, "not logged in");
        }
        return mCurrentUser;
    }

    /** Hands the event to the listeners: now for the logged-in user, else at that user's next login. */
    <L> void notify(String username, List<L> listeners, Consumer<L> event) {
        notify(username, () -> {
            for (L listener : listeners) {
                event.accept(listener);
            }
        });
    }

    void notify(String username, Runnable event) {
        if (username.equals(mCurrentUser)) {
            event.run();
        } else {
            ChatServer.Account account = ChatServer.accounts.get(username);
            if (account != null) {
                account.pending.add(event);
            }
        }
    }
}
