// Part of the Hyphenate chat SDK stand-in: how a new group is set up.
package com.hyphenate.chat;

public class EMGroupOptions {
    public int maxUsers = 200;
    public EMGroupManager.EMGroupStyle style = EMGroupManager.EMGroupStyle.EMGroupStylePrivateMemberCanInvite;
    public boolean inviteNeedConfirm;
}
