/*
 * Connects the app to the RongIM chat SDK through one object that is both the SDK's provider of
 * user, group and member data and its listener for clicks, incoming messages and connection
 * changes. The constructor registers the listeners and sets up the app data store, and `init`
 * keeps one shared instance of it. Incoming group and information notifications update the local
 * data through `AppDataManager` and then notify screens by broadcasts. Clicks on messages,
 * conversations and portraits open app screens or an options dialog. A list of open activities
 * supports closing screens in bulk and the forced logout when another device signs in.
 */
package com.valrinia.intelligenceschool.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.view.View;

import com.google.gson.Gson;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.db.Friend;
import com.valrinia.intelligenceschool.db.GroupMember;
import com.valrinia.intelligenceschool.db.Groups;
import com.valrinia.intelligenceschool.entity.LoginUser;
import com.valrinia.intelligenceschool.entity.rongyun.ContactNotificationMessageData;
import com.valrinia.intelligenceschool.log.Logger;
import com.valrinia.intelligenceschool.module.absence.ui.AbsenceDetailActivity;
import com.valrinia.intelligenceschool.module.communication.ui.CommunicationActivity;
import com.valrinia.intelligenceschool.module.communication.ui.NewFriendListActivity;
import com.valrinia.intelligenceschool.module.communication.ui.SelectForwardClassActivity;
import com.valrinia.intelligenceschool.module.communication.ui.SelectForwardObjectActivity;
import com.valrinia.intelligenceschool.module.communication.ui.UserDetailActivity;
import com.valrinia.intelligenceschool.module.main.ui.MainActivity;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.PreferenceUtils;
import com.valrinia.intelligenceschool.widget.rongyun.pinyin.CharacterParser;
import com.igexin.sdk.PushManager;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupNotificationMessageData;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements seven SDK callback interfaces at once, so every method below is called by the SDK
 * rather than by app code, except `init`, `getInstance`, `connectCallback`, the activity-list
 * methods and `logout`.
 */
public class RongManager implements RongIM.ConversationBehaviorListener, RongIM.ConversationListBehaviorListener,
        RongIM.GroupInfoProvider, RongIM.IGroupMembersProvider, RongIM.UserInfoProvider,
        RongIMClient.ConnectionStatusListener, RongIMClient.OnReceiveMessageListener {
    /**
     * 上下文
     */
    private Context appContext;
    /**
     * Activity堆栈
     */
    private static ArrayList<Activity> activityStack;
    /**
     * Local BroadcastManager
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Set once by `init`; `getInstance` returns null until then.
     */
    private static RongManager instance;

    /**
     * Registers the SDK listeners first and then initialises `AppDataManager`; most listener
     * callbacks call `AppDataManager.getInstance()`, so they rely on that init having run.
     */
    public RongManager(Context context) {
        appContext = context;
        setupListeners();

        // The activity list is static but is replaced by a new, empty list each time an instance
        // is constructed.
        activityStack = new ArrayList<Activity>();

        AppDataManager.init(context);

        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Double-checked creation: only the first call builds the instance, and any context passed on
     * later calls is ignored.
     */
    public static void init(Context applicationContext) {
        if (instance == null) {
            synchronized (RongManager.class) {
                if (instance == null) {
                    instance = new RongManager(applicationContext);
                }
            }
        }
    }

    public static RongManager getInstance() {
        return instance;
    }

    public Context getContext() {
        return appContext;
    }

    /**
     * Registers this object as the SDK's conversation, conversation-list, connection, user-info
     * and group-info handler. The `true` flag passed with each provider asks the SDK to cache what
     * is provided.
     */
    private void setupListeners() {

        RongIM.setConversationBehaviorListener(this);
        RongIM.setConversationListBehaviorListener(this);
        RongIM.setConnectionStatusListener(this);
        RongIM.setUserInfoProvider(this, true);
        RongIM.setGroupInfoProvider(this, true);

        // Also registers the receive-message listener, so `onReceived` below depends on this call.
        setupExtensionModules();

        setupReadReceipt();

        // Turns on the SDK's new-message and unread-message indicators inside conversations, and
        // makes this object the source of group members for `getGroupMembers`.
        RongIM.getInstance().enableNewComingMessageIcon(true);
        RongIM.getInstance().enableUnreadMessageIcon(true);
        RongIM.getInstance().setGroupMembersProvider(this);
    }

    /**
     * Finds the first `DefaultExtensionModule` among the registered modules. If the list is null
     * or holds no such module, nothing is replaced.
     */
    private void setupExtensionModules() {
        RongIM.setOnReceiveMessageListener(this);
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule defaultModule = null;
        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
            // Replace the default input extension with the app's own module
            if (defaultModule != null) {
                // The unregister happens before the app's `ConversationExtensionModule` is added,
                // so only one input extension module is active.
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                RongExtensionManager.getInstance().registerExtensionModule(new ConversationExtensionModule());
            }
        }
    }

    /**
     * Read receipts are enabled for private and group chats only.
     */
    private void setupReadReceipt() {
        Conversation.ConversationType[] needReceiptConversationTypes = {Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP};
        RongIM.getInstance().setReadReceiptConversationTypeList(needReceiptConversationTypes);
    }

    @Override
    public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
        return false;
    }

    /**
     * Handles only contact notifications and returns true for every one of them, whatever the
     * branch did; any other content returns false and is left to the SDK.
     */
    @Override
    public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
        MessageContent messageContent = uiConversation.getMessageContent();
        if (messageContent instanceof ContactNotificationMessage) {
            ContactNotificationMessage contactNotificationMessage = (ContactNotificationMessage) messageContent;
            // For an accepted request, the extra JSON is read by Gson into
            // `ContactNotificationMessageData`, and a private chat with the sender opens with the
            // source user name as its title. A null extra or a parse failure opens nothing.
            if (contactNotificationMessage.getOperation().equals("AcceptResponse")) {
                if (contactNotificationMessage.getExtra() != null) {
                    ContactNotificationMessageData data = null;
                    try {
                        data = new Gson().fromJson(contactNotificationMessage.getExtra(), ContactNotificationMessageData.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (data != null) {
                        RongIM.getInstance().startPrivateChat(context, uiConversation.getConversationSenderId(), data.getSourceUserName());
                    }
                }
            } else {
                // Any other contact operation, such as a new request, opens the new-friends list
                // instead.
                context.startActivity(new Intent(context, NewFriendListActivity.class));
            }
            return true;
        }
        return false;
    }

    /**
     * Group notifications are applied to local data and always return true. Information
     * notifications fire broadcasts and, like every other content type, fall through to return
     * false.
     */
    @Override
    public boolean onReceived(final Message message, int i) {
        MessageContent messageContent = message.getContent();

        // The group id is the message target id. The operation string picks one of six branches,
        // and an unknown operation does nothing.
        if (messageContent instanceof GroupNotificationMessage) {
            GroupNotificationMessage groupNotificationMessage = (GroupNotificationMessage) messageContent;
            Logger.debug("onReceived:" + groupNotificationMessage.getMessage());
            final String groupId = message.getTargetId();

            GroupNotificationMessageData data = null;
            try {
                // The whole group branch is wrapped in a catch, so a failure in any operation,
                // such as a null operation or user id, is logged and the method still returns
                // true.
                String self_id = RongIM.getInstance().getCurrentUserId();
                try {
                    // `parseGroupNotificationData` catches its own errors and returns an object
                    // whose fields are set only up to the point where parsing stopped.
                    data = parseGroupNotificationData(groupNotificationMessage.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A new group has both its member list and its group record fetched, with no
                // callback.
                if (groupNotificationMessage.getOperation().equals("Create")) {
                    AppDataManager.getInstance().fetchGroupMembers(groupId, null);
                    AppDataManager.getInstance().getGroup(groupId, null);
                } else if (groupNotificationMessage.getOperation().equals("Dismiss")) {
                    // Dismissal clears the chat and removes the group from local storage; see
                    // `dismissGroup`.
                    dismissGroup(groupId);
                } else if (groupNotificationMessage.getOperation().equals("Kicked")) {
                    if (data != null) {
                        List<String> userIdList = data.getTargetUserIds();
                        if (userIdList != null) {
                            for (String id : userIdList) {
                                // The comparison is made for each id, so a duplicate of the user's
                                // own id sends the remove request again.
                                if (self_id.equals(id)) {
                                    RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, message.getTargetId(), new RongIMClient.ResultCallback<Boolean>() {
                                        @Override
                                        public void onSuccess(Boolean aBoolean) {
                                            Logger.debug("Conversation remove successfully.");
                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode errorCode) {

                                        }
                                    });
                                }
                            }
                        }

                        // The member removal and the `update_group_member` broadcast run whether
                        // or not the current user was among those kicked.
                        List<String> userIds = data.getTargetUserIds();
                        AppDataManager.getInstance().removeGroupMembers(groupId, userIds);
                        // Member-change broadcasts carry the group id under the extra key "String"
                        // and require the app's broadcast permission from receivers.
                        Intent i1 = new Intent("update_group_member");
                        i1.putExtra("String", groupId);
                        appContext.sendBroadcast(i1, "com.eleeda.define.permission.broadcast.receiver");
                    }
                } else if (groupNotificationMessage.getOperation().equals("Add")) {
                    AppDataManager.getInstance().fetchGroupMembers(groupId, null);
                    Intent i1 = new Intent("update_group_member");
                    i1.putExtra("String", groupId);
                    appContext.sendBroadcast(i1, "com.eleeda.define.permission.broadcast.receiver");
                } else if (groupNotificationMessage.getOperation().equals("Quit")) {
                    if (data != null) {
                        List<String> userIds = data.getTargetUserIds();
                        AppDataManager.getInstance().removeGroupMembers(groupId, userIds);
                        Intent i1 = new Intent("update_group_member");
                        i1.putExtra("String", groupId);
                        appContext.sendBroadcast(i1, "com.eleeda.define.permission.broadcast.receiver");
                    }
                } else if (groupNotificationMessage.getOperation().equals("Rename")) {
                    if (data != null) {
                        String name = data.getTargetGroupName();
                        AppDataManager.getInstance().updateGroupName(groupId, name);
                        // The broadcast list has a fixed order that receivers read by position:
                        // group id, new name, operator nickname. Example: ["g1", "Class 3", "Ms
                        // Li"].
                        ArrayList<String> nameList1 = new ArrayList<String>();
                        nameList1.add(groupId);
                        nameList1.add(data.getTargetGroupName());
                        nameList1.add(data.getOperatorNickname());
                        Intent i1 = new Intent("update_group_name");
                        i1.putExtra("groupNameList", nameList1);
                        appContext.sendBroadcast(i1, "com.eleeda.define.permission.broadcast.receiver");

                        AppDataManager.getInstance().fetchGroupMembers(groupId, null);
                        // The SDK cache refresh reuses the portrait of the stored group, so it is
                        // skipped when the group is not stored locally.
                        Groups g = AppDataManager.getInstance().getGroupById(groupId);
                        if (g != null) {
                            Group g_new = new Group(groupId, data.getTargetGroupName(), Uri.parse(g.getPortraitUri()));
                            RongIM.getInstance().refreshGroupInfoCache(g_new);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }
        // Information notifications first send `action_apply_message_list_change` unconditionally.
        // The operation is then read from the extra JSON, and a missing or malformed extra is
        // caught after that broadcast.
        if (messageContent instanceof InformationNotificationMessage) {
            InformationNotificationMessage informationNotificationMessage = (InformationNotificationMessage) messageContent;
            String EXTRA = informationNotificationMessage.getExtra();
            appContext.sendBroadcast(new Intent("action_apply_message_list_change"), "com.eleeda.define.permission.broadcast.receiver");
            try {
                JSONObject json = new JSONObject(EXTRA);
                String operation = json.getString("operation");
                if ("CHANGE_ADMIN".equals(operation)) {
                    String groupId = json.getString("groupId");
                    // An admin change refetches the members of the group named in the JSON, not of
                    // the message target.
                    AppDataManager.getInstance().fetchGroupMembers(groupId, null);
                } else if ("ACCEPT_FRIEND".equals(operation)) {
                    Intent intent = new Intent("action_friend_change");
                    intent.putExtra("type", 2);
                    UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
                    if (userInfo != null) {
                        intent.putExtra("friend", new Friend(userInfo.getUserId(), userInfo.getName(), userInfo.getPortraitUri()));
                    }
                    broadcastManager.sendBroadcast(intent);
                } else if ("REMOVE_FRIEND".equals(operation)) {
                    Intent intent = new Intent("action_friend_change");
                    intent.putExtra("type", 1);
                    UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
                    if (userInfo != null) {
                        intent.putExtra("friend", new Friend(userInfo.getUserId(), userInfo.getName(), userInfo.getPortraitUri()));
                    }
                    broadcastManager.sendBroadcast(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The SDK cleanup is a chain: look up the conversation, clear its messages and then remove it,
     * each step starting only in the success callback of the one before. Errors end the chain
     * silently.
     */
    private void dismissGroup(final String groupId) {
        RongIM.getInstance().getConversation(Conversation.ConversationType.GROUP, groupId, new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                RongIM.getInstance().clearMessages(Conversation.ConversationType.GROUP, groupId, new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, groupId, null);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });

        // The local delete and the `update_group_list` broadcast run at once, without waiting for
        // the asynchronous SDK chain above.
        Groups g = new Groups(groupId);
        AppDataManager.getInstance().deleteGroup(g);
        AppDataManager.getInstance().deleteGroupMembers(groupId);
        Intent i1 = new Intent("update_group_list");
        appContext.sendBroadcast(i1, "com.eleeda.define.permission.broadcast.receiver");
    }

    /**
     * Options shown by the latest long-click dialog. The dialog's click listener reads this field
     * at click time, so it always sees the array built by the most recent long-click.
     */
    private String[] longClickItems = null;

    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        // Only text messages whose extra JSON has operation "ABSENCE" are handled: they open the
        // absence detail screen with the absenceId and return true. A text with no JSON extra, or
        // with no absenceId key, ends in the catch and returns false, so the SDK handles the
        // click.
        if ("RC:TxtMsg".equals(message.getObjectName()) && message.getContent() instanceof TextMessage) {
            TextMessage textMessage = (TextMessage) message.getContent();
            String extra = textMessage.getExtra();
            try {
                JSONObject json = new JSONObject(extra);
                String operation = json.getString("operation");
                String absenceId = json.getString("absenceId");
                if ("ABSENCE".equals(operation)) {
                    Intent intent = new Intent(context, AbsenceDetailActivity.class);
                    intent.putExtra("id", absenceId);
                    context.startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Builds a custom options dialog and returns true so the SDK shows no menu of its own. System
     * notifications, receipts, group notifications and recall notices return false, so they get no
     * dialog.
     */
    @Override
    public boolean onMessageLongClick(final Context context, final View view, final Message message) {
        if ("RC:InfoNtf".equals(message.getObjectName()) || "RC:RcNtf".equals(message.getObjectName()) || "RC:GrpNtf".equals(message.getObjectName())) {
            return false;
        }

        if (message.getContent() instanceof RecallNotificationMessage) {
            return false;
        }

        // `now` is moved onto the server clock by the SDK's delta time, so the recall window is
        // measured against the message's sent time on the same clock.
        long timeInterval = RongIM.getInstance().getDeltaTime();
        long now = System.currentTimeMillis() - timeInterval;

        // A message counts as sent unless it is still sending or has failed; only sent messages
        // may be recalled.
        final boolean sentStatus = !(message.getSentStatus().equals(Message.SentStatus.SENDING)||message.getSentStatus().equals(Message.SentStatus.FAILED));
        boolean enableMessageRecall = false;
        // If the recall resources can't be read, recall stays off and the interval stays at -1
        // second, which no elapsed time can meet.
        int messageRecallInterval = -1;
        try {
            enableMessageRecall = RongContext.getInstance().getResources().getBoolean(R.bool.rc_enable_message_recall);
            messageRecallInterval = RongContext.getInstance().getResources().getInteger(R.integer.rc_message_recall_interval);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        // Item order is copy (text only), delete, recall, forward, then forward to friend news.
        // The click handler matches on label text, not on position, so this order can change
        // freely.
        ArrayList<String> items = new ArrayList<>();
        if ("RC:TxtMsg".equals(message.getObjectName())) {
            items.add(view.getContext().getResources().getString(R.string.rc_dialog_item_message_copy));
        }
        items.add(view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete));
        // Own sent messages can be recalled within the configured interval
        if (message.getSenderUserId().equals(RongIM.getInstance().getCurrentUserId())&&sentStatus&&enableMessageRecall&&(now-message.getSentTime())<=(messageRecallInterval*1000)) {
            items.add(view.getContext().getResources().getString(R.string.rc_dialog_item_message_recall));
        }

        if ("RC:TxtMsg".equals(message.getObjectName())) {
            MessageContent messageContent = message.getContent();
            if (messageContent instanceof TextMessage) {
                String extra = ((TextMessage) messageContent).getExtra();
                try {
                    JSONObject json = new JSONObject(extra);
                    String operation = json.getString("operation");
                    // Absence texts can't be forwarded. A text whose extra isn't JSON, or has no
                    // operation, still gets the forward item from the catch below.
                    if (!"ABSENCE".equals(operation)) {
                        items.add(view.getContext().getResources().getString(R.string.rc_dialog_item_message_forward));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    items.add(view.getContext().getResources().getString(R.string.rc_dialog_item_message_forward));
                }
            }
        } else {
            items.add(view.getContext().getResources().getString(R.string.rc_dialog_item_message_forward));
        }

        // Forwarding to friend news is offered only for image and text messages.
        if ("RC:ImgMsg".equals(message.getObjectName()) || "RC:TxtMsg".equals(message.getObjectName())) {
            items.add(view.getContext().getResources().getString(R.string.rc_dialog_item_message_forward_friendnews));
        }

        longClickItems = items.toArray(new String[items.size()]);
        OptionsPopupDialog.newInstance(view.getContext(), longClickItems).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            @Override
            public void onOptionsItemClicked(int which) {
                // Each branch compares the chosen label with the resource strings, so two items
                // with the same label would both lead to the first branch that matches.
                if (view.getContext().getResources().getString(R.string.rc_dialog_item_message_copy).equals(longClickItems[which])) {
                    ClipboardManager cmb = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // The copy item is added only for text messages, so this cast holds for that
                    // item.
                    cmb.setText(((TextMessage) message.getContent()).getContent());
                } else if (view.getContext().getResources().getString(R.string.rc_dialog_item_message_forward).equals(longClickItems[which])) {
                    // The id is set to 0 on the same message object that is then passed to the
                    // forward-target screen.
                    message.setMessageId(0);
                    Intent intent = new Intent(context, SelectForwardObjectActivity.class);
                    intent.putExtra("message", message);
                    context.startActivity(intent);
                } else if (view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete).equals(longClickItems[which])) {
                    RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
                } else if (view.getContext().getResources().getString(R.string.rc_dialog_item_message_recall).equals(longClickItems[which])) {
                    // The object name is set to the recall-notification type on the message before
                    // it is handed to the SDK's recall call.
                    message.setObjectName("RC:RcNtf");
                    RongIM.getInstance().recallMessage(message, null);
                } else if (view.getContext().getResources().getString(R.string.rc_dialog_item_message_forward_friendnews).equals(longClickItems[which])) {
                    Intent intent = new Intent(context, SelectForwardClassActivity.class);
                    intent.putExtra("message", message);
                    context.startActivity(intent);
                }
            }
        }).show();

        return true;
    }

    /**
     * Starts a fetch of the user through `AppDataManager` and gives the SDK no immediate answer.
     */
    @Override
    public UserInfo getUserInfo(String id) {
        AppDataManager.getInstance().fetchUserInfo(id);
        return null;
    }

    /**
     * Same pattern as `getUserInfo`: it starts a group fetch and returns null.
     */
    @Override
    public Group getGroupInfo(String id) {
        AppDataManager.getInstance().getGroup(id, null);
        return null;
    }

    /**
     * Converts fetched `GroupMember` records into SDK `UserInfo` objects. A null response gives an
     * empty list and null entries are skipped, while an API error passes null to the callback.
     */
    @Override
    public void getGroupMembers(String groupId, final RongIM.IGroupMemberCallback callback) {

        AppDataManager.getInstance().fetchGroupMembers(groupId, new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                List<GroupMember> members = (List<GroupMember>) response;
                List<UserInfo> userInfos = new ArrayList<UserInfo>();
                if (members != null) {
                    for (GroupMember member : members) {
                        if (member != null) {
                            UserInfo info = new UserInfo(member.getUserId(), member.getName(), member.getPortraitUri());
                            userInfos.add(info);
                        }
                    }
                }
                callback.onGetGroupMembersResult(userInfos);
            }

            @Override
            public void onError(Integer statusCode, String errorMsg) {
                callback.onGetGroupMembersResult(null);
            }

        });
    }

    /**
     * Only a kick by a login on another client is handled; every other status change is ignored.
     */
    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        switch (status) {
            case KICKED_OFFLINE_BY_OTHER_CLIENT:
                // The teardown is posted to the main looper, so finishing activities and updating
                // the session run on the UI thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The `true` argument leaves the "exit" preference unset, which marks the
                        // logout as forced rather than chosen by the user.
                        RongManager.this.logout(true);
                        RongManager.getInstance().finishAllActivities();

                        PushManager.getInstance().stopService(EleedaApplication.getAppContext());
                        // Clears the stored token and sets the login-account flag to "0" after
                        // stopping the push service.
                        PreferenceUtils.putValue(EleedaApplication.getAppContext(), "token", "");
                        PreferenceUtils.putValue(EleedaApplication.getAppContext(), "loginAccount", "0");

                        // The session is reset to an empty login user of type 200 with no
                        // head-teacher data or home modules, and is marked uninitialised.
                        LoginUser entity = new LoginUser("", "");
                        entity.userType = 200;
                        UserSession.getInstance().setInitialized(false);
                        UserSession.getInstance().setLoginUser(entity);
                        UserSession.getInstance().setHeadTeacherData(null);
                        UserSession.getInstance().setHomeModules(null);

                        // Two broadcasts go out in order, first the other-device login notice and
                        // then logout complete.
                        Intent intent1 = new Intent("action_account_login_other_device");
                        appContext.sendBroadcast(intent1, "com.eleeda.define.permission.broadcast.receiver");
                        Intent intent = new Intent("action_logout_complete");
                        appContext.sendBroadcast(intent, "com.eleeda.define.permission.broadcast.receiver");
                    }
                });

                break;
            default:
                break;
        }
    }

    /**
     * Service conversation types return false so the SDK handles them. All other types return true
     * even when no screen was opened.
     */
    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {
        if (conversationType == Conversation.ConversationType.CUSTOMER_SERVICE
                || conversationType == Conversation.ConversationType.PUBLIC_SERVICE
                || conversationType == Conversation.ConversationType.APP_PUBLIC_SERVICE) {
            return false;
        }
        // The detail screen opens only when the user has both a name and a portrait. It gets the
        // stored friend record if there is one, otherwise a `Friend` built from the SDK user info.
        if (user != null && user.getName() != null && user.getPortraitUri() != null) {
            Intent intent = new Intent(context, UserDetailActivity.class);
            intent.putExtra("conversationType", conversationType.getValue());
            Friend friend = AppDataManager.getInstance().getFriendByUserId(user.getUserId());
            if (friend != null) {
                intent.putExtra("friend", friend);
            } else {
                intent.putExtra("friend", new Friend(user.getUserId(), user.getName(), user.getPortraitUri()));
            }
            intent.putExtra("type", 1);
            context.startActivity(intent);
        }
        return true;
    }

    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, String s) {
        return false;
    }

    @Override
    public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String userId) {
        return false;
    }

    @Override
    public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String s1) {
        return false;
    }

    /**
     * Returns a new callback object for each connect attempt. Errors are ignored, success records
     * the user, and a rejected token is cleared.
     */
    public RongIMClient.ConnectCallback connectCallback() {
        return new RongIMClient.ConnectCallback() {

            @Override
            public void onError(RongIMClient.ErrorCode arg0) {
            }

            // On success the login id is saved and the SDK cache is seeded with the current user.
            // The nickname and portrait come from preferences saved earlier and default to empty
            // strings, and app data is synced after that.
            @Override
            public void onSuccess(String userId) {
                PreferenceUtils
                        .putValue(appContext, "loginid", userId);
                String loginnickname = (String) PreferenceUtils.getValue(EleedaApplication.getAppContext(), "loginnickname", "");
                String loginPortrait = (String) PreferenceUtils.getValue(EleedaApplication.getAppContext(), "loginPortrait", "");
                UserInfo userInfo = new UserInfo(userId, loginnickname, Uri.parse(loginPortrait));
                RongIM.getInstance().refreshUserInfoCache(userInfo);
                AppDataManager.getInstance().syncUserData();
            }

            @Override
            public void onTokenIncorrect() {
                // Clearing the stored token means the next connection can't reuse the rejected
                // one.
                PreferenceUtils.putValue(appContext, "rong_token", "");
            }
        };
    }

    /**
     * Activities have to be added here by the caller; nothing in this class adds them
     * automatically.
     */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * Finishes the activity as well as dropping it, and does nothing for an activity that isn't in
     * the list.
     */
    public void removeActivity(Activity activity) {
        if (activityStack.contains(activity)) {
            activity.finish();
            activityStack.remove(activity);
        }
    }

    /**
     * Finishes every tracked activity except `MainActivity`, then clears the whole list, so a
     * surviving `MainActivity` is no longer tracked either. Any exception is caught and logged.
     */
    public void finishAllActivities() {
        try {
            // Resets the communication screen's pager to its first page when that static pager
            // exists.
            if (CommunicationActivity.viewPager != null) {
                CommunicationActivity.viewPager.setCurrentItem(0);
            }
            for (Activity activity : activityStack) {
                if (activity != null && !activity.getClass().getName().equals(MainActivity.class.getName())) {
                    activity.finish();
                }
            }
            activityStack.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler bound to the main thread, used by `onChanged` to run the forced logout.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Clears the stored token, login id and user-info sync state and the app's user data, then
     * logs out of the SDK. Only a voluntary logout sets the "exit" flag.
     */
    public void logout(boolean isKicked) {
        Logger.info("quit isKicked " + isKicked);

        if (!isKicked) {
            PreferenceUtils.putValue(appContext, "exit", true);
        }

        PreferenceUtils.putValue(appContext, "rong_token", "");
        PreferenceUtils.putValue(appContext, "loginid", "");
        PreferenceUtils.putValue(appContext, "getAllUserInfoState", 0);
        AppDataManager.getInstance().clearUserData();
        RongIM.getInstance().logout();
    }

    /**
     * Reads each known key only if it is present, so a partial payload fills only some fields.
     * Example: {"targetGroupName":"A"} sets the name alone. Any JSON error is logged and the
     * object is still returned.
     */
    private GroupNotificationMessageData parseGroupNotificationData(String data) {
        GroupNotificationMessageData messageData = new GroupNotificationMessageData();
        try {
            JSONObject json = new JSONObject(data);
            if (json.has("operatorNickname")) {
                String operatorNickname = json.getString("operatorNickname");
                messageData.setOperatorNickname(operatorNickname);
            }

            if (json.has("targetGroupName")) {
                String targetGroupName = json.getString("targetGroupName");
                messageData.setTargetGroupName(targetGroupName);
            }

            if (json.has("timestamp")) {
                long timestamp = json.getLong("timestamp");
                messageData.setTimestamp(timestamp);
            }

            // The ids and display names are appended to the lists the data object returns, in
            // array order.
            if (json.has("targetUserIds")) {
                JSONArray array = json.getJSONArray("targetUserIds");
                for (int i = 0; i < array.length(); i++) {
                    String userId = array.getString(i);
                    messageData.getTargetUserIds().add(userId);
                }
            }

            if (json.has("targetUserDisplayNames")) {
                JSONArray array = json.getJSONArray("targetUserDisplayNames");
                for (int i = 0; i < array.length(); i++) {
                    String name = array.getString(i);
                    messageData.getTargetUserDisplayNames().add(name);
                }
            }

            if (json.has("oldCreatorId")) {
                String oldCreatorId = json.getString("oldCreatorId");
                messageData.setOldCreatorId(oldCreatorId);
            }

            if (json.has("oldCreatorName")) {
                String oldCreatorName = json.getString("oldCreatorName");
                messageData.setOldCreatorName(oldCreatorName);
            }

            if (json.has("newCreatorId")) {
                String newCreatorId = json.getString("newCreatorId");
                messageData.setNewCreatorId(newCreatorId);
            }

            if (json.has("newCreatorName")) {
                String newCreatorName = json.getString("newCreatorName");
                messageData.setNewCreatorName(newCreatorName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageData;
    }
}
