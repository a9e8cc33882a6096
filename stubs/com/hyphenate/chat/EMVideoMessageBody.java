// Part of the Hyphenate chat SDK stand-in: a video message's body, its duration in seconds.
package com.hyphenate.chat;

public class EMVideoMessageBody extends EMFileMessageBody {
    private final int mDuration;

    EMVideoMessageBody(String localUrl, int duration) {
        super(localUrl);
        mDuration = duration;
    }

    public int getDuration() {
        return mDuration;
    }
}
