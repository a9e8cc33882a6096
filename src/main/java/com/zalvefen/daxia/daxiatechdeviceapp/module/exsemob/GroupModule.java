/*
 * Bridges the Hyphenate group-chat client to React Native under the JavaScript name
 * "GroupLibrary". Methods called from JavaScript forward to the client's group manager and report
 * back through a Promise: they resolve with plain maps, arrays or strings, and most reject with
 * the client's error code as a string. Group changes flow the other way. One shared listener turns
 * each callback into a named device event with a map payload, and it reaches JavaScript only
 * between registerGroupListener and removeGroupListener.
 */
package com.zalvefen.daxia.daxiatechdeviceapp.module.exsemob;

import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMGroupOptions;
import com.hyphenate.chat.EMMucSharedFile;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;

/**
 * Every bridged method either settles its Promise or emits events; none returns a value directly,
 * so JavaScript always awaits or subscribes.
 */
public class GroupModule  extends ReactContextBaseJavaModule{
   /**
    * Kept from construction so the event helpers can reach the JavaScript event emitter; the null
    * check in the helpers is the only guard on it.
    */
   private ReactContext mReactContext;
   public GroupModule(ReactApplicationContext reactContext){
       super(reactContext);
       mReactContext=reactContext;
   }


    @Override
    public String getName() {
        // JavaScript reaches this module by this registered name, so renaming it breaks every
        // caller on the script side.
        return "GroupLibrary";
    }



    /**
     * Emits a map payload under eventName through the device event emitter; when the context is
     * null the event is dropped and only a log line is written.
     */
    private void sendMapEvent(String eventName, WritableMap params) {
        if(mReactContext!=null) {
            mReactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
            Log.i("RNFriendModule","mReactContext is not null");
        }else{
            Log.i("RNFriendModule","mReactContext is null");
        }
    }

    /**
     * Same path as sendMapEvent but with an array payload, so the listener on the script side
     * receives a list instead of an object.
     */
    private void sendArrayEvent(String eventName,WritableArray params){
        if(mReactContext!=null){
            mReactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName,params);
            Log.i("RNEasemobModule","mReactContext is not null");
        }else{
            Log.i("RNEasemobModule","mReactContext is null");
        }
    }


    /**
     * One instance is both added and removed, so it must stay the same object for
     * removeGroupChangeListener to find it. Each callback builds a fresh map and emits it under an
     * event named after the callback itself.
     */
    EMGroupChangeListener groupListener=new EMGroupChangeListener() {
        @Override
        public void onInvitationReceived(final String groupId, final String groupName, String inviter, final String reason) {
            //收到入群邀请
            WritableMap map=new WritableNativeMap();
            map.putString("groupId",groupId);
            map.putString("groupName",groupName);
            map.putString("inviter",inviter);
            map.putString("reason",reason);
            // Any of the four strings may be null; putString stores that as a null entry, and the
            // event is still sent.
            sendMapEvent("onInvitationReceived",map);
        }

        @Override
        public void onRequestToJoinReceived(final String groupId, final String groupName, String applicant, final String reason) {
            //收到入群申请
            WritableMap map=new WritableNativeMap();
            map.putString("groupId",groupId);
            map.putString("groupName",groupName);
            map.putString("applicant",applicant);
            map.putString("reason",reason);
            sendMapEvent("onRequestToJoinReceived",map);

        }

        @Override
        public void onRequestToJoinAccepted(final String groupId, final String groupName, String accepter) {
            //申请加群成功
            WritableMap map=new WritableNativeMap();
            map.putString("groupId",groupId);
            map.putString("groupName",groupName);
            map.putString("accepter",accepter);
            sendMapEvent("onRequestToJoinAccepted",map);

        }

        @Override
        public void onRequestToJoinDeclined(final String groupId, final String groupName, String decliner, final String reason) {
            //申请加群被拒绝
            WritableMap map=new WritableNativeMap();
            map.putString("groupId",groupId);
            map.putString("groupName",groupName);
            map.putString("decliner",decliner);
            map.putString("reason",reason);
            sendMapEvent("onRequestToJoinDeclined",map);

        }

        @Override
        public void onInvitationAccepted(final String groupId, String invitee, final String reason) {
            //群组邀请被接受
            WritableMap map=new WritableNativeMap();
            map.putString("groupId",groupId);
            map.putString("invitee",invitee);
            map.putString("reason",reason);
            sendMapEvent("onInvitationAccepted",map);

        }

        @Override
        public void onInvitationDeclined(final String groupId, String invitee, final String reason) {
            //群组邀请被拒绝
            WritableMap map=new WritableNativeMap();
            map.putString("groupId",groupId);
            map.putString("invitee",invitee);
            map.putString("reason",reason);
            sendMapEvent("onInvitationDeclined",map);

        }

        @Override
        public void onUserRemoved(final String groupId, final String groupName) {
            //自己被踢出
            WritableMap map=new WritableNativeMap();
            map.putString("groupId",groupId);
            map.putString("groupName",groupName);
            sendMapEvent("onUserRemoved",map);

        }

        @Override
        public void onGroupDestroyed(final String groupId, final String groupName) {
            //群组被解散
            WritableMap map=new WritableNativeMap();
            map.putString("groupId",groupId);
            map.putString("groupName",groupName);
            sendMapEvent("onGroupDestroyed",map);

        }

        @Override
        public void onAutoAcceptInvitationFromGroup(final String groupId, String inviter, final String inviteMessage) {
            //自动同意加入群组

            WritableMap map=new WritableNativeMap();
            map.putString("groupId",groupId);
            map.putString("inviter",inviter);
            map.putString("inviteMessage",inviteMessage);
            sendMapEvent("onAutoAcceptInvitationFromGroup",map);

        }

        // Only groupId and the muted names go into the event; muteExpire is received but not put
        // in the map.
        @Override
        public void onMuteListAdded(final String groupId, List<String> mutes, final long muteExpire) {
            //群组成员禁言
            WritableMap map=new WritableNativeMap();
            WritableArray array=new WritableNativeArray();
            // Copies the names one by one into a bridge array, keeping their order; an empty list
            // yields an empty mutes array.
            for(int i=0;i<mutes.size();i++){
                array.pushString(mutes.get(i));
            }
            map.putString("groupId",groupId);
            map.putArray("mutes",array);
            sendMapEvent("onMuteListAdded",map);

        }

        @Override
        public void onMuteListRemoved(final String groupId, List<String> mutes) {
            //群组成员解除禁言
            WritableMap map=new WritableNativeMap();
            WritableArray array=new WritableNativeArray();
            for(int i=0;i<mutes.size();i++){
                array.pushString(mutes.get(i));
            }
            map.putString("groupId",groupId);
            map.putArray("mutes",array);
            sendMapEvent("onMuteListRemoved",map);

        }

        @Override
        public void onAdminAdded(final String groupId, final String administrator) {
            //添加管理员

            WritableMap map=new WritableNativeMap();
            map.putString("groupId",groupId);
            map.putString("administrator",administrator);
            sendMapEvent("onAdminAdded",map);

        }

        @Override
        public void onAdminRemoved(final String groupId, final String administrator) {
            //取消管理员
            WritableMap map=new WritableNativeMap();
            map.putString("groupId",groupId);
            map.putString("administrator",administrator);
            sendMapEvent("onAdminRemoved",map);

        }

        @Override
        public void onOwnerChanged(final String groupId, final String newOwner, final String oldOwner) {
            //群组所有权变化
            WritableMap map=new WritableNativeMap();
            map.putString("groupId",groupId);
            map.putString("newOwner",newOwner);
            map.putString("oldOwner",oldOwner);
            sendMapEvent("onOwnerChanged",map);


        }

        @Override
        public void onMemberJoined(final String groupId, final String member) {
            //有人加入
            WritableMap map=new WritableNativeMap();
            map.putString("groupId",groupId);
            map.putString("member",member);
            sendMapEvent("onMemberJoined",map);
        }

        @Override
        public void onMemberExited(final String groupId, final String member) {
            //有人离开
            WritableMap map=new WritableNativeMap();
            map.putString("groupId",groupId);
            map.putString("member",member);
            sendMapEvent("onMemberExited",map);
        }

        @Override
        public void onAnnouncementChanged(final String groupId, final String announcement) {
            //群公告变动

            WritableMap map=new WritableNativeMap();
            map.putString("groupId",groupId);
            map.putString("announcement",announcement);
            sendMapEvent("onAnnouncementChanged",map);
        }

        // Shared-file additions and deletions are accepted but emit nothing, so JavaScript gets no
        // event for them.
        @Override
        public void onSharedFileAdded(String groupId, EMMucSharedFile sharedFile) {

        }

        @Override
        public void onSharedFileDeleted(String groupId, String fileId) {

        }
    };

    //获取群列表
    @ReactMethod
    public void getGroupList(final Promise promise){
        // The server fetch runs asynchronously, and the Promise settles later inside the callback
        // rather than when this method returns.
        EMClient.getInstance()
                .groupManager()
                .asyncGetJoinedGroupsFromServer(new EMValueCallBack<List<EMGroup>>() {
                    @Override
                    public void onSuccess(List<EMGroup> value) {
                      WritableArray array=new WritableNativeArray();
                      // Each group becomes one map with the capitalized keys GroupId, GroupName,
                      // Owner and Description. For example, two joined groups resolve to an array
                      // of two such maps; no groups resolve to an empty array.
                      for(int i=0;i<value.size();i++){
                          WritableMap map=new WritableNativeMap();
                          map.putString("GroupId",value.get(i).getGroupId());
                          map.putString("GroupName",value.get(i).getGroupName());
                          map.putString("Owner",value.get(i).getOwner());
                          map.putString("Description",value.get(i).getDescription());
                          array.pushMap(map);
                      }
                      promise.resolve(array);
                    }

                    @Override
                    public void onError(int error, String errorMsg) {
                        // The numeric code becomes the rejection code string, so code 300 arrives
                        // as "300"; no exception object is attached.
                        promise.reject(error+"",errorMsg,null);
                    }
                });

    }
    //创建群聊
    @ReactMethod
    public void createGroup(String groupName,String groupDesc,String allMembers,String style, ReadableArray array,final Promise promise){
        // Creates the group with the calling user as creator; the Promise resolves only after
        // createGroup returns without throwing.
        try {
            String[] members;
            Log.d("33333",style);
            // An empty array yields a zero-length member list, so the group starts with only its
            // creator.
            if(array.size()==0){
                 members=new String[]{};
            }else{
                members=new String[array.size()];
               for(int i=0;i<array.size();i++){
                   members[i]=array.getString(i);
               }


            }
            EMGroupOptions option=new EMGroupOptions();
            // Caps membership at 200 for every group created through this method.
            option.maxUsers=  200;
            // Only the exact string "public" makes a public group that needs approval to join. Any
            // other value, such as "private", makes a private group where members may invite.
            // style must not be null, because equals is called on it.
            if(style.equals("public")){
                Log.d("11111","111111111111");
                option.style=EMGroupManager.EMGroupStyle.EMGroupStylePublicJoinNeedApproval;
            }else{
                Log.d("33333","333333332");
                option.style=EMGroupManager.EMGroupStyle.EMGroupStylePrivateMemberCanInvite;
            }
            // Invitees must confirm before they join, instead of being added straight away.
            option.inviteNeedConfirm=true;
            // allMembers is passed as the fourth argument, after the member array.
            EMClient.getInstance()
                    .groupManager()
                    .createGroup(groupName,groupDesc,members,allMembers,option);
            // The fixed success text is returned in place of the new group's id.
            promise.resolve("createGroupSuccess:::创建群组成功");

        } catch (HyphenateException e) {
            // The Hyphenate error code becomes the rejection code string, and the exception is
            // attached for the script-side stack.
            promise.reject(e.getErrorCode()+"",e.getDescription(),e);
            e.printStackTrace();

        }
    }

    @ReactMethod
    public void changeGroupNameOrGroupDescription(String type,String groupId,String value,Promise promise){
        try {
            if(type.equals("groupName")){
                EMClient.getInstance()
                        .groupManager()
                        .changeGroupName(groupId,value);
            }else{
                EMClient.getInstance()
                        .groupManager()
                        .changeGroupDescription(groupId,value);
            }
            // Resolves with the group id once the change is made; a refusal rejects.
            promise.resolve(groupId);

        } catch (HyphenateException e) {
            promise.reject(e.getErrorCode()+"",e.getDescription(),e);
            e.printStackTrace();

        }
    }

    @ReactMethod
    public void getGroupInfo(String groupId,Promise promise){
        try {
            // Passing true asks the server to include the member list, which getMembers reads
            // below.
            EMGroup group= EMClient.getInstance().groupManager().getGroupFromServer(groupId,true);
            WritableMap map=new WritableNativeMap();
            List<String> members=group.getMembers();
            List<String> admins=group.getAdminList();
            WritableArray membersArray=new WritableNativeArray();
            WritableArray adminsArray=new WritableNativeArray();
            // Members and admins are copied into separate arrays in server order; the owner is
            // sent as a separate string.
            for(int i=0;i<members.size();i++){
                membersArray.pushString(members.get(i));
            }
            for (int i=0;i<admins.size();i++){
                adminsArray.pushString(admins.get(i));
            }
            // The resolved map has three keys, Owner, members and adminList; name and description
            // are not included.
            map.putString("Owner",group.getOwner());
            map.putArray("members",membersArray);
            map.putArray("adminList",adminsArray);
            promise.resolve(map);
        } catch (HyphenateException e) {
            promise.reject(e.getErrorCode()+"",e.getDescription(),e);
            e.printStackTrace();

        }
    }

    //解散群
    @ReactMethod
    public void destroyGroup(String groupId,Promise promise){
        // Dissolves the group for all members; on success the Promise echoes groupId back.
        try {
            EMClient.getInstance()
                    .groupManager()
                    .destroyGroup(groupId);
            promise.resolve(groupId);


        } catch (HyphenateException e) {
            promise.reject(e.getErrorCode()+"",e.getDescription(),e);
            e.printStackTrace();
        }
    }
    //退出群聊
    @ReactMethod
    public void leaveGroup(String groupId,Promise promise){
        // The Promise resolves on failure too. Success yields "leaveGroupSuccess", while a
        // HyphenateException yields its message, so callers must compare the value instead of
        // relying on rejection.
        try {
            EMClient.getInstance()
                    .groupManager()
                    .leaveGroup(groupId);
             promise.resolve("leaveGroupSuccess");
        } catch (HyphenateException e) {
            promise.resolve(e.getMessage());
            e.printStackTrace();

        }
    }


    @ReactMethod
    public void addUsersToGroup(String groupId,ReadableArray array,Promise promise){
        try {
            // The array size fixes the member count. String.valueOf turns a null element into the
            // text "null" instead of leaving a null entry.
            String[] members=new String[array.size()];
            for(int i=0;i<array.size();i++){
               members[i]=String.valueOf(array.getString(i));
            }
            // Adds all listed users in a single call, and the Promise echoes groupId once it
            // returns.
            EMClient.getInstance()
                    .groupManager()
                    .addUsersToGroup(groupId,members);
            promise.resolve(groupId);
        } catch (HyphenateException e) {
            promise.reject(e.getErrorCode()+"",e.getDescription(),e);
            e.printStackTrace();

        }
    }

    /**
     * Until this is called, no group event reaches JavaScript; it adds the shared groupListener
     * instance.
     */
    @ReactMethod
    public void registerGroupListener(){
        EMClient.getInstance()
                .groupManager()
                .addGroupChangeListener(groupListener);
    }

    /**
     * Removes the same groupListener instance, after which group callbacks stop producing events.
     */
    @ReactMethod
    public void removeGroupListener(){
        EMClient.getInstance()
                .groupManager()
                .removeGroupChangeListener(groupListener);
    }
}
