// Part of the Hyphenate chat SDK stand-in: a file message's body.
package com.hyphenate.chat;

public class EMNormalFileMessageBody extends EMFileMessageBody {
    EMNormalFileMessageBody(String localUrl) {
        super(localUrl);
    }
}
