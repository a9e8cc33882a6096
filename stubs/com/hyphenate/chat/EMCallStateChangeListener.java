// Part of the Hyphenate chat SDK stand-in: the state of the logged-in user's call.
package com.hyphenate.chat;

public interface EMCallStateChangeListener {
    enum CallState { CONNECTING, ACCEPTED }

    enum CallError { ERROR_NONE }

    void onCallStateChanged(CallState callState, CallError error);
}
