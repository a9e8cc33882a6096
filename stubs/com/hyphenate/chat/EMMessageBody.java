// Part of the Hyphenate chat SDK stand-in: what a message carries.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
