// Part of the Hyphenate chat SDK stand-in: connection to the chat server.
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int errorCode);
}
