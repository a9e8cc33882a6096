// Part of the Hyphenate chat SDK stand-in: a voice message's body, its length in seconds.
package com.hyphenate.chat;

public class EMVoiceMessageBody extends EMFileMessageBody {
    private final int mLength;

    EMVoiceMessageBody(String localUrl, int length) {
        super(localUrl);
        mLength = length;
    }

    public int getLength() {
        return mLength;
    }
}
