// Part of the Hyphenate chat SDK stand-in: calls between users of the ChatServer (signalling only,
// no media). The callee hears of a call through the incoming-call broadcast, sent through the app's
// context when the callee is logged in.
package com.hyphenate.chat;

import android.content.Intent;

import com.hyphenate.exceptions.EMNoActiveCallException;
import com.hyphenate.exceptions.EMServiceNotReadyException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMCallManager {
    private final EMClient mClient;
    final List<EMCallStateChangeListener> mListeners = new CopyOnWriteArrayList<>();

    EMCallManager(EMClient client) {
        mClient = client;
    }

    public String getIncomingCallBroadcastAction() {
        return mClient.context().getPackageName() + ".em_internal_call_receiver";
    }

    public void makeVideoCall(String username) throws EMServiceNotReadyException {
        String me = mClient.currentUser();
        ChatServer.Account callee = ChatServer.accounts.get(username);
        if (me == null) {
            throw new EMServiceNotReadyException(ChatServer.USER_NOT_LOGIN, "not logged in");
        }
        if (callee == null) {
            throw new EMServiceNotReadyException(ChatServer.USER_NOT_FOUND, "user not found: " + username);
        }
        callee.incomingCaller = me;
        mClient.notify(me, mListeners, l -> l.onCallStateChanged(EMCallStateChangeListener.CallState.CONNECTING,
                EMCallStateChangeListener.CallError.ERROR_NONE));
        mClient.notify(username, () -> mClient.context().sendBroadcast(
                new Intent(getIncomingCallBroadcastAction()).putExtra("from", me).putExtra("type", "video")));
    }

    public void answerCall() throws EMNoActiveCallException {
        String me = mClient.currentUser();
        ChatServer.Account account = me == null ? null : ChatServer.accounts.get(me);
        if (account == null || account.incomingCaller == null) {
            throw new EMNoActiveCallException(ChatServer.CALL_NO_ACTIVE_CALL, "no call to answer");
        }
        String caller = account.incomingCaller;
        account.incomingCaller = null;
        for (String user : new String[]{me, caller}) {
            mClient.notify(user, mListeners, l -> l.onCallStateChanged(EMCallStateChangeListener.CallState.ACCEPTED,
                    EMCallStateChangeListener.CallError.ERROR_NONE));
        }
    }

    public void addCallStateChangeListener(EMCallStateChangeListener listener) {
        mListeners.add(listener);
    }

    public void removeCallStateChangeListener(EMCallStateChangeListener listener) {
        mListeners.remove(listener);
    }
}
