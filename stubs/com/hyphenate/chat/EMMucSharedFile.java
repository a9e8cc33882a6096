// Part of the Hyphenate chat SDK stand-in: a file shared in a group (named by the group listener).
package com.hyphenate.chat;

public class EMMucSharedFile {
}
