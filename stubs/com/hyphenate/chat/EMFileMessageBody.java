// Part of the Hyphenate chat SDK stand-in: a body that carries a local file.
package com.hyphenate.chat;

import java.io.File;

public abstract class EMFileMessageBody extends EMMessageBody {
    private final String mLocalUrl;

    EMFileMessageBody(String localUrl) {
        mLocalUrl = localUrl;
    }

    public String getLocalUrl() {
        return mLocalUrl;
    }

    public String getFileName() {
        return new File(mLocalUrl).getName();
    }
}
