// Part of the Hyphenate chat SDK stand-in: an image message's body.
package com.hyphenate.chat;

public class EMImageMessageBody extends EMFileMessageBody {
    EMImageMessageBody(String localUrl) {
        super(localUrl);
    }
}
