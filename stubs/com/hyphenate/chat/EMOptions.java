// Part of the Hyphenate chat SDK stand-in: the options that the app initialises the SDK with.
package com.hyphenate.chat;

public class EMOptions {
}
