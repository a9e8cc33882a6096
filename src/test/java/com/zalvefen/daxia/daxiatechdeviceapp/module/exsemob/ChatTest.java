/*
 * Tests the chat modules (messaging, friends, groups, chat rooms and video calls) against one
 * server by playing two users in turn. Each instance registers fresh users named with the current
 * nanoTime, so tests never clash over names even if server state outlives a test. loginAs always
 * logs out first, so each switch of user ends the previous session. A user learns what the other
 * did while away through events that arrive on login. Listeners are registered before the relevant
 * login and removed later to show that events then stop, and rejections are checked by their
 * string code.
 */
package com.zalvefen.daxia.daxiatechdeviceapp.module.exsemob;

import com.facebook.react.bridge.WritableNativeArray;
import com.zalvefen.daxia.daxiatechdeviceapp.Js;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Two users played in one process by logging in as each in turn. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    final Js js = Js.start();
    /**
     * Made unique per instance so that registering never meets a name taken by an earlier test.
     */
    final String alice = "alice" + System.nanoTime();
    final String bob = "bob" + System.nanoTime();

    /**
     * Asks EasemobLibrary and returns the reply; em0 below makes the same call without one, for
     * methods that answer through events.
     */
    Js.Reply em(String method, Object... args) {
        return js.ask("EasemobLibrary", method, args);
    }

    void em0(String method, Object... args) {
        js.call("EasemobLibrary", method, args);
    }

    void loginAs(String user) {
        // Logging out first keeps the login from being refused for an already signed-in user,
        // which rejects with 200.
        em("logout");
        // The login must settle exactly once.
        assertEquals(1, em("Login", user, "secret").settles);
    }

    public ChatTest() {
        // Both users exist before any test runs; the results are not checked.
        em("Register", alice, "secret");
        em("Register", bob, "secret");
    }

    @Test
    public void registerRefusesATakenNameAndEmptyFields() {
        // A taken name, an empty name and an empty password each reject with their own code.
        assertEquals("203", em("Register", alice, "other").code);
        assertEquals("101", em("Register", "", "pw").code);
        assertEquals("102", em("Register", "carol" + System.nanoTime(), "").code);
    }

    @Test
    public void loginChecksThePasswordAndConnectionEventsFollowTheListener() {
        em0("registerStatusEventListener");
        // A wrong password rejects with 202 and raises no connection event, since only one
        // onConnected is counted later.
        assertEquals("202", em("Login", alice, "wrong").code);
        loginAs(alice);
        assertEquals("200", em("Login", bob, "secret").code);
        em("logout");
        assertEquals(1, js.events("onConnected").size());
        // The logout, made while the listener is registered, reports a disconnection whose
        // errorCode is 201.
        assertEquals(201, ((Map<?, ?>) js.last("onDisconnected")).get("errorCode"));
        em0("unRegisterStatusEventListener");
        loginAs(alice);
        // With the listener removed, the new login adds no onConnected.
        assertEquals(1, js.events("onConnected").size());
    }

    @Test
    public void eachKindOfMessageResolvesWithTheSentMessage() throws IOException {
        // Sending before any login rejects with 201.
        assertEquals("201", em("SendText", bob, "hi", "", "").code);
        loginAs(alice);
        File file = File.createTempFile("clip", ".amr", js.app.getCacheDir());
        Map<?, ?> text = (Map<?, ?>) em("SendText", bob, "hi", "x1", "").value;
        assertEquals("hi", text.get("message"));
        assertEquals("x1", text.get("extra"));
        assertEquals(alice, text.get("from"));
        assertEquals("Chat", text.get("chatType"));
        // The length argument comes back as given, 5 here.
        assertEquals(5, ((Map<?, ?>) em("SendAudio", bob, file.getPath(), 5, "", "").value).get("length"));
        assertEquals(file.getName(), ((Map<?, ?>) em("SendImage", bob, file.getPath(), "").value).get("fileName"));
        Map<?, ?> location = (Map<?, ?>) em("SendLocation", bob, "West Lake", 30.25, 120.15, "").value;
        assertEquals(30.25, location.get("latitude"));
        assertEquals("VIDEO", ((Map<?, ?>) em("SendVideo", bob, file.getPath(), 9, "").value).get("type"));
        assertEquals("FILE", ((Map<?, ?>) em("SendFile", bob, file.getPath(), "").value).get("type"));
        // A missing file rejects with 401, and a group message to an unknown group rejects with
        // 600.
        assertEquals("401", em("SendFile", bob, "/no/such/file", "").code);
        assertEquals("600", em("SendText", "no-group", "hi", "", "group").code);
    }

    @Test
    public void receivedMessagesAreListedCountedAndReadBack() {
        loginAs(alice);
        em("SendText", bob, "one", "", "");
        em("SendText", bob, "two", "", "");
        String three = (String) ((Map<?, ?>) em("SendText", bob, "three", "", "").value).get("msgId");
        // The listener is registered while alice is signed in; bob's login below must still
        // deliver to it.
        em0("registerMessageEventListener");
        loginAs(bob);
        // The three messages sent while bob was away arrive on his login, and the last event's
        // list starts with "three".
        assertEquals(3, js.events("onMessageReceived").size());
        assertEquals("three", ((Map<?, ?>) ((List<?>) js.last("onMessageReceived")).get(0)).get("message"));
        assertEquals(Collections.singletonList(alice), em("getSessionList").value);
        // All three stay unread until marked; a conversation that does not exist counts 0 and can
        // be marked without error.
        assertEquals(3, em("getUnreadMsgCount", alice).value);
        em0("markAllMessagesAsRead", alice);
        assertEquals(0, em("getUnreadMsgCount", alice).value);
        em0("markAllMessagesAsRead", "nobody");
        assertEquals(0, em("getUnreadMsgCount", "nobody").value);
        em0("getLastMessage", alice);
        assertEquals("three", ((Map<?, ?>) js.last("onLastMessage")).get("message"));
        // Loading one message before "three" gives "two", the one just older.
        em0("loadMoreMsgFromDB", alice, three, 1);
        assertEquals("two", ((Map<?, ?>) ((List<?>) js.last("onLoadMoreMsg")).get(0)).get("message"));
        // After removal, "four" reaches bob with no new event, and markAllConversationsAsRead must
        // still clear the unread count.
        em0("removeMessageEventListener");
        loginAs(alice);
        em("SendText", bob, "four", "", "");
        loginAs(bob);
        assertEquals(3, js.events("onMessageReceived").size());
        em0("markAllConversationsAsRead");
        assertEquals(0, em("getUnreadMsgCount", alice).value);
    }

    @Test
    public void aVideoCallRingsTheCalleeWhoAnswersIt() {
        // A call made before login and an answer with no incoming call are expected to change
        // nothing checked later.
        em("makeVideoCall", bob);
        em0("addCallStateChangeListener");
        // Adding the listener twice must not double the events, as the final count of two state
        // changes shows.
        em0("addCallStateChangeListener");
        loginAs(alice);
        em0("answerCall");
        em("makeVideoCall", bob);
        // The caller sees CONNECTING; bob learns of the call on login, and ACCEPTED follows his
        // answer.
        assertEquals("CONNECTING", ((Map<?, ?>) js.last("onCallStateChanged")).get("state"));
        loginAs(bob);
        assertEquals(alice, ((Map<?, ?>) js.last("onVideoCall")).get("username"));
        em0("answerCall");
        assertEquals("ACCEPTED", ((Map<?, ?>) js.last("onCallStateChanged")).get("state"));
        em0("removeCallStateChangeListener");
        loginAs(alice);
        em("makeVideoCall", bob);
        loginAs(bob);
        // With the listener removed, the third call brings no new ring or state event.
        assertEquals(1, js.events("onVideoCall").size());
        assertEquals(2, js.events("onCallStateChanged").size());
    }

    Object friends(String method, Object... args) {
        return js.call("FriendModule", method, args);
    }

    @Test
    public void anInvitationAcceptedMakesFriendsOfBoth() {
        // Listing friends before login rejects with 201.
        assertEquals("201", js.ask("FriendModule", "getFriendList").code);
        String carol = "carol" + System.nanoTime();
        em("Register", carol, "secret");
        friends("registerFriendListener");
        loginAs(alice);
        // An invitation resolves with the invitee's name; bob and carol see theirs when they log
        // in.
        assertEquals(bob, js.ask("FriendModule", "addContact", bob, "hello").value);
        js.ask("FriendModule", "addContact", carol, "hi");
        loginAs(bob);
        Map<?, ?> invited = (Map<?, ?>) js.last("onContactInvited");
        assertEquals(alice, invited.get("username"));
        assertEquals("hello", invited.get("reason"));
        assertEquals(alice, js.ask("FriendModule", "acceptInvitation", alice).value);
        // Accepting or declining an invitation already handled rejects with 204.
        assertEquals("204", js.ask("FriendModule", "acceptInvitation", alice).code);
        loginAs(carol);
        assertEquals(alice, js.ask("FriendModule", "declineInvitation", alice).value);
        assertEquals("204", js.ask("FriendModule", "declineInvitation", alice).code);
        loginAs(alice);
        // Alice learns of both answers on her next login.
        assertEquals(bob, ((Map<?, ?>) js.last("onFriendRequestAccepted")).get("username"));
        assertEquals(carol, ((Map<?, ?>) js.last("onFriendRequestDeclined")).get("username"));
        assertEquals(Collections.singletonList(bob), js.ask("FriendModule", "getFriendList").value);
        // Inviting an existing friend rejects with 203; deleting a contact resolves with the name,
        // and a second deletion rejects with 204.
        assertEquals("203", js.ask("FriendModule", "addContact", bob, "again").code);
        assertEquals(bob, js.ask("FriendModule", "delContract", bob).value);
        assertEquals("204", js.ask("FriendModule", "delContract", bob).code);
        friends("removeFriendListener");
        loginAs(bob);
        // The deletion is expected on both sides, and with the listener removed bob gets no
        // onContactDeleted.
        assertEquals(Collections.emptyList(), js.ask("FriendModule", "getFriendList").value);
        assertTrue(js.events("onContactDeleted").isEmpty());
    }

    @Test
    public void blacklistTakesExistingUsersAndBlocksTheirMessages() {
        loginAs(alice);
        // Only existing users can be blacklisted; an unknown name rejects with 204.
        assertEquals(bob, js.ask("FriendModule", "addUserToBlackList", bob).value);
        assertEquals("204", js.ask("FriendModule", "addUserToBlackList", "nobody" + System.nanoTime()).code);
        // The server list and the local name list are both expected to hold just bob.
        assertEquals(Collections.singletonList(bob), js.ask("FriendModule", "getBlackListFromServer").value);
        assertEquals(Collections.singletonList(bob), js.ask("FriendModule", "getBlackListUsernames").value);
        loginAs(bob);
        // A blacklisted user's message to the user who blocked them rejects with 210.
        assertEquals("210", em("SendText", alice, "hi", "", "").code);
        loginAs(alice);
        assertEquals(bob, js.ask("FriendModule", "removeUserFromBlackList", bob).value);
        assertEquals("204", js.ask("FriendModule", "removeUserFromBlackList", bob).code);
    }

    Object groups(String method, Object... args) {
        return js.call("GroupLibrary", method, args);
    }

    /**
     * Packs names into the bridge array type that the group methods take for member lists.
     */
    static WritableNativeArray users(String... names) {
        WritableNativeArray array = new WritableNativeArray();
        for (String name : names) {
            array.pushString(name);
        }
        return array;
    }

    @Test
    public void groupsAreRunByTheirOwnerAndTellTheirMembers() {
        groups("registerGroupListener");
        loginAs(alice);
        // The result is a fixed success string, not the group id, so the id is read from the group
        // list.
        assertEquals("createGroupSuccess:::创建群组成功",
                js.ask("GroupLibrary", "createGroup", "Team", "desc", "join us", "public", users(bob)).value);
        Map<?, ?> group = (Map<?, ?>) ((List<?>) js.ask("GroupLibrary", "getGroupList").value).get(0);
        String id = (String) group.get("GroupId");
        assertEquals(alice, group.get("Owner"));
        loginAs(bob);
        assertEquals(id, ((Map<?, ?>) js.last("onInvitationReceived")).get("groupId"));
        // An invitation alone does not make bob a member, so his list is empty and his rename
        // rejects with 603.
        assertTrue(((List<?>) js.ask("GroupLibrary", "getGroupList").value).isEmpty());
        assertEquals("603", js.ask("GroupLibrary", "changeGroupNameOrGroupDescription", "groupName", id, "Mine").code);
        loginAs(alice);
        assertEquals("Team", ((Map<?, ?>) ((List<?>) js.ask("GroupLibrary", "getGroupList").value).get(0)).get("GroupName"));
        // Adding to an unknown group rejects with 600; a known group resolves with its id.
        assertEquals("600", js.ask("GroupLibrary", "addUsersToGroup", "no-group", users(bob)).code);
        assertEquals(id, js.ask("GroupLibrary", "addUsersToGroup", id, users(bob)).value);
        js.ask("GroupLibrary", "changeGroupNameOrGroupDescription", "groupName", id, "Crew");
        js.ask("GroupLibrary", "changeGroupNameOrGroupDescription", "description", id, "new desc");
        Map<?, ?> info = (Map<?, ?>) js.ask("GroupLibrary", "getGroupInfo", id).value;
        // The members are expected to list bob only, without the owner.
        assertEquals(Collections.singletonList(bob), info.get("members"));
        group = (Map<?, ?>) ((List<?>) js.ask("GroupLibrary", "getGroupList").value).get(0);
        assertEquals("Crew", group.get("GroupName"));
        assertEquals("new desc", group.get("Description"));
        // The owner's leave is resolved with an explanation, not rejected.
        assertEquals("the owner can't leave the group", js.ask("GroupLibrary", "leaveGroup", id).value);
        loginAs(bob);
        // As a member, bob can message the group; the sent message's "to" is the group id.
        assertEquals(id, ((Map<?, ?>) em("SendText", id, "hi all", "", "group").value).get("to"));
        assertEquals("leaveGroupSuccess", js.ask("GroupLibrary", "leaveGroup", id).value);
        loginAs(alice);
        // Alice learns of bob leaving on her next login.
        assertEquals(bob, ((Map<?, ?>) js.last("onMemberExited")).get("member"));
        assertEquals(id, js.ask("GroupLibrary", "destroyGroup", id).value);
        // Once destroyed the group is unknown, so both calls reject with 600.
        assertEquals("600", js.ask("GroupLibrary", "destroyGroup", id).code);
        assertEquals("600", js.ask("GroupLibrary", "getGroupInfo", id).code);
        groups("removeGroupListener");
    }

    Object rooms(String method, Object... args) {
        return js.call("ChatRoomModule", method, args);
    }

    @Test
    public void chatRoomsComeFromTheServerAndTellTheirMembers() {
        loginAs(alice);
        List<?> list = (List<?>) js.ask("ChatRoomModule", "getChatRoomList").value;
        // The server lists three rooms with 1001 first; an unknown id rejects with 700 both for
        // details and for joining.
        assertEquals(3, list.size());
        assertEquals("1001", ((Map<?, ?>) list.get(0)).get("Id"));
        assertEquals("700", js.ask("ChatRoomModule", "getChatRoomDetail", "9999").code);
        assertEquals("700", js.ask("ChatRoomModule", "addChatRoom", "9999").code);
        // Joining resolves with the room's details.
        assertEquals("1003", ((Map<?, ?>) js.ask("ChatRoomModule", "addChatRoom", "1003").value).get("Id"));
        rooms("registnerChatRoomListener");
        js.ask("ChatRoomModule", "changeRoomNameOrRoomDescription", "roomName", "1003", "Mine");
        // Alice's rename is expected to leave the name "Help" unchanged.
        assertEquals("Help", ((Map<?, ?>) ((List<?>) js.ask("ChatRoomModule", "getChatRoomDetail", "1003").value).get(0)).get("Name"));
        loginAs(bob);
        js.ask("ChatRoomModule", "addChatRoom", "1003");
        js.ask("ChatRoomModule", "leaveChatRoom", "1003");
        // The result is ignored, so the run goes on even if "support" already exists.
        em("Register", "support", "secret");
        loginAs("support");
        // Renaming and redescribing as support are expected to take effect.
        js.ask("ChatRoomModule", "changeRoomNameOrRoomDescription", "roomName", "1003", "Helpdesk");
        js.ask("ChatRoomModule", "changeRoomNameOrRoomDescription", "description", "1003", "Ask us");
        Map<?, ?> detail = (Map<?, ?>) ((List<?>) js.ask("ChatRoomModule", "getChatRoomDetail", "1003").value).get(0);
        assertEquals("Helpdesk", detail.get("Name"));
        assertEquals("Ask us", detail.get("Description"));
        loginAs(alice);
        // Bob's join and leave reach alice's listener and are read on her next login.
        assertEquals(bob, ((Map<?, ?>) js.last("onMemberJoined")).get("userName"));
        assertEquals(bob, ((Map<?, ?>) js.last("onMemberExited")).get("userName"));
        rooms("unRegistenerChatRoomListener");
        js.ask("ChatRoomModule", "leaveChatRoom", "1003");
    }
}
