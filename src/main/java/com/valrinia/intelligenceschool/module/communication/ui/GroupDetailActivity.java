/*
 * Shows a group chat's settings screen: the group's portrait and name, a member grid, the user's
 * own nickname in the group, and switches for pinning and muting the conversation. When started
 * with a non-empty target id, it loads the group record and the member list through
 * AppDataManager, and each result redraws its own part of the screen. The group record also
 * decides whether the user is the owner, which unlocks portrait changes, the add and remove tiles
 * in the grid, and the banned list. Two broadcast receivers reload the members or rename the group
 * while the screen is open. Results from the member pickers, the gallery or the camera come back
 * through onActivityResult. A picked or captured image is uploaded with FileUploader2, and the
 * returned URL is then saved as the group portrait on the server, in the RongIM cache and in
 * AppDataManager.
 */
package com.valrinia.intelligenceschool.module.communication.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.app.AppDataManager;
import com.valrinia.intelligenceschool.app.RongManager;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.db.DBManager;
import com.valrinia.intelligenceschool.db.Friend;
import com.valrinia.intelligenceschool.db.GroupMember;
import com.valrinia.intelligenceschool.db.Groups;
import com.valrinia.intelligenceschool.db.GroupsDao;
import com.valrinia.intelligenceschool.entity.rongyun.GroupData;
import com.valrinia.intelligenceschool.entity.rongyun.GroupInfoResponse;
import com.valrinia.intelligenceschool.module.communication.api.CommunicationApi;
import com.valrinia.intelligenceschool.module.communication.message.EleedaSearchConversationResult;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.FileUploader2;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.PathUtil;
import com.valrinia.intelligenceschool.util.PreferenceUtils;
import com.valrinia.intelligenceschool.util.avatar.AvatarGenerator;
import com.valrinia.intelligenceschool.util.rongyun.ConversationUtil;
import com.valrinia.intelligenceschool.util.NetworkUtils;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.dialog.ActionSheetDialog;
import com.valrinia.intelligenceschool.widget.dialog.CustomDialog;
import com.valrinia.intelligenceschool.widget.dialog.DialogHelper;
import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;
import com.valrinia.intelligenceschool.widget.rongyun.ConnectingDialog;
import com.valrinia.intelligenceschool.widget.rongyun.DemoGridView;
import com.valrinia.intelligenceschool.widget.rongyun.SelectableRoundedImageView;
import com.valrinia.intelligenceschool.widget.rongyun.pinyin.CharacterParser;
import com.valrinia.intelligenceschool.widget.rongyun.switchbutton.SwitchButton;

import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.PromptPopupDialog;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for view clicks, switch changes and upload results, so all three kinds
 * of event arrive at the methods below.
 */
public class GroupDetailActivity extends BaseBackActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
                   FileUploader2.UploadCallback {

    /**
     * Group id read from the "TargetId" extra; every load, broadcast match and server call for
     * this screen is keyed on it.
     */
    private String targetId;
    /**
     * Group record from AppDataManager; it stays null until loadGroupInfo succeeds, so the
     * handlers that use it either check for null or run only after it is set.
     */
    private Groups group;
    /**
     * Member list behind the grid; loadMembers replaces it wholesale, and onActivityResult edits
     * it in place after members are added or removed.
     */
    private List<GroupMember> members;
    /**
     * Set true in refreshGroupView when the group's role value equals the stored login id and
     * never reset to false; it gates owner-only actions and the two extra grid tiles.
     */
    private boolean isOwner = false;
    /**
     * True only when the target id extra was non-empty; without it no group or member data is
     * requested.
     */
    private boolean hasTargetId;

    private SwitchButton topSwitch;
    private SwitchButton notDisturbSwitch;
    private DemoGridView memberGridView;
    private TextView memberSizeText;
    private SelectableRoundedImageView headerImage;
    private TextView displayNameText;
    private TextView nameText;
    private Button quitButton;
    private Button dismissButton;
    private LinearLayout announcementLayout;  // 群公告
    private LinearLayout searchRecordsLayout;  // 查找聊天记录
    private LinearLayout bannedListLayout;    // 禁言名单

    /**
     * Created while the activity is constructed, so it posts to the main thread; loadGroupInfo
     * uses it to run view updates from its callback.
     */
    private Handler handler = new Handler();

    /**
     * Path of the image to upload, set from the gallery or camera result; uploadAvatar does
     * nothing while it is empty.
     */
    private String selectedImagePath;
    /**
     * Output file for the camera app; it gets a new timestamped name before each capture and is
     * kept across state saves so the camera result can still find it.
     */
    private String cameraImagePath = PathUtil.getImageDir();
    /**
     * Shown during the avatar upload and dismissed in the updateGroupInfo callbacks of
     * onUploadSuccess.
     */
    private LoadingDialog progressDialog;
    /**
     * Conversation type from the intent, used only to build the chat-history search target.
     */
    private Conversation.ConversationType conversationType;
    /**
     * Built fresh on each chat-history search tap and handed to the search screen.
     */
    private EleedaSearchConversationResult searchResult;
    /**
     * Last name taken from a rename broadcast, reused at once for the RongIM cache entry.
     */
    private String groupName;

    /**
     * Adapter for the member tiles. When the user owns a type "3" group it appends two action
     * tiles, add and then remove, after the members.
     */
    private class GroupMemberAdapter extends BaseAdapter {

        private List<GroupMember> visibleMembers;
        Context context;

        public GroupMemberAdapter(Context context, List<GroupMember> members) {
            // Caps the grid at 20 members. A list of 21 or more is cut to its first 20 through
            // subList, which is a view over the same list; a list of 20 or fewer is shown whole.
            // For example, 25 members show 20 tiles and 20 members show all 20.
            if (members.size() >= 21) {
                this.visibleMembers = members.subList(0, 20);
            } else {
                this.visibleMembers = members;
            }

            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled tile when the grid passes one; otherwise it inflates a new one
            // without attaching it, because the grid attaches it itself.
            if (null == convertView) {
                convertView = LayoutInflater.from(context)
                    .inflate(R.layout.communication_social_chatsetting_gridview_item,
                             parent,
                             false);
            }

            SelectableRoundedImageView imageView =
                (SelectableRoundedImageView) convertView.findViewById(R.id.iv_avatar);
            TextView nameText = (TextView) convertView.findViewById(R.id.tv_username);
            ImageView badgeDelete = (ImageView) convertView.findViewById(R.id.badge_delete);

            // 最后的两个item，显示减人图标和加人图标
            if ((parent.getChildCount() == position)) {
                // With the two action tiles added, the last position is the remove tile. For
                // example, with 5 members and an owned type "3" group, count is 7: position 6 is
                // remove, 5 is add, and 0 to 4 are members.
                if ((position == getCount() - 1) && isOwner // 如果是群组，最后一个item显示成删除按钮
                    && "3".equals(group.getType())) {
                    nameText.setText("");
                    badgeDelete.setVisibility(View.GONE);
                    imageView.setImageResource(R.drawable.icon_btn_deleteperson);
                    imageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent =
                                new Intent(GroupDetailActivity.this, SelectFriendsActivity.class);
                            intent.putExtra("isDeleteGroupMember", true);
                            intent.putExtra("GroupId", group.getGroupsId());
                            intent.putExtra("GroupName", group.getName());
                            // Request code 101 marks a removal; onActivityResult reads the
                            // picker's "deleteMember" extra.
                            startActivityForResult(intent, 101);
                        }
                    });
                } else if (((isOwner && position == getCount() - 2)
                               || (isOwner && position == getCount() - 1))
                    && "3".equals(group.getType())) { // 群主时显示加人按钮
                    nameText.setText("");
                    badgeDelete.setVisibility(View.GONE);
                    imageView.setImageResource(R.drawable.jy_drltsz_btn_addperson);
                    imageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent =
                                new Intent(GroupDetailActivity.this, SelectFriendsActivity.class);
                            intent.putExtra("isAddGroupMember", true);
                            intent.putExtra("GroupId", group.getGroupsId());
                            intent.putExtra("GroupName", group.getName());
                            // Request code 100 marks an addition; onActivityResult reads the
                            // picker's "newAddMember" extra.
                            startActivityForResult(intent, 100);
                        }
                    });
                } else {
                    // Any other position maps straight into visibleMembers, because the action
                    // tiles only ever sit after the members.
                    final GroupMember member = visibleMembers.get(position);

                    // 联系人
                    Friend friend = AppDataManager.getInstance().getFriendByUserId(member.getUserId());
                    // A friend's display name takes precedence over the member's own name when the
                    // friend entry exists and that name is non-empty.
                    if ((friend != null) && !(TextUtils.isEmpty(friend.getDisplayName()))) {
                        nameText.setText(friend.getDisplayName());  // 如果是好友,显示好友名字
                    } else {
                        nameText.setText(member.getName());    // 如果不是好友,显示个人资料里的名字
                    }

                    // Copied into a final local so the click listener below can reach it.
                    final Context context = this.context;

                    // AppDataManager resolves the portrait URL from the member record, and the
                    // default avatar covers both the loading and the failure case.
                    String portraitUrl = AppDataManager.getInstance().getPortraitUri(member);
                    Glide.with(GroupDetailActivity.this)
                        .load(portraitUrl)
                        .dontAnimate()
                        .placeholder(R.drawable.communication_default_avater)
                        .error(R.drawable.communication_default_avater)
                        .into(imageView);

                    imageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Builds the profile passed to the user detail screen, with an avatar
                            // generated from the member's name and id when the portrait string is
                            // empty.
                            UserInfo user =
                                new UserInfo(member.getUserId(),
                                             member.getName(),
                                             TextUtils.isEmpty(member.getPortraitUri().toString())
                                                 ? Uri.parse(AvatarGenerator.generate(
                                                                 member.getName(),
                                                                 member.getUserId()))
                                                 : member.getPortraitUri());
                            Intent intent = new Intent(context, UserDetailActivity.class);

                            Friend friend =
                                AppDataManager.getInstance().getFriendByUserId(member.getUserId());
                            // A new Friend is sent instead of the stored one; its status becomes
                            // "20" only when the user is already in the friend list.
                            Friend userFriend = new Friend(user.getUserId(), user.getName(), user.getPortraitUri());

                            if (null != friend) {
                                userFriend.setStatus("20");
                            }
                            intent.putExtra("friend", userFriend);
                            // These extras tell the detail screen it was opened from a group,
                            // which group it was, and whether the viewer owns it.
                            intent.putExtra("conversationType",
                                            Conversation.ConversationType.GROUP.getValue());
                            intent.putExtra("groupName", group.getName());
                            intent.putExtra("groupId", group.getGroupsId());
                            intent.putExtra("isCreated", isOwner);
                            intent.putExtra("type", 1);
                            context.startActivity(intent);
                        }
                    });
                }
            }

            return convertView;
        }

        /**
         * Adds the two action tiles only for the owner of a type "3" group. isOwner is tested
         * first, so group is read only once ownership has been set.
         */
        @Override
        public int getCount() {
            // +2是因为“添加联系人”和“删除联系人”
            if (isOwner && "3".equals(group.getType())) {
                return visibleMembers.size() + 2;
            }
            return visibleMembers.size();
        }

        @Override
        public Object getItem(int position) {
            // Valid only for member positions; the two action tiles have no item behind them.
            return visibleMembers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_detail;
    }

    /**
     * Saves the camera output path so that a recreated activity can still read the photo the
     * camera app wrote.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photo_path", cameraImagePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Keeps the current value when the bundle lacks the key.
        cameraImagePath = savedInstanceState.getString("photo_path", cameraImagePath);
    }

    /**
     * Looks up views through findView, sends both switches to onCheckedChanged, and sends every
     * tappable row and button to onClick.
     */
    @Override
    protected void initView() {
        topSwitch = (SwitchButton) findView(R.id.sw_group_top);
        notDisturbSwitch = (SwitchButton) findView(R.id.sw_group_notfaction);

        topSwitch.setOnCheckedChangeListener(this);
        notDisturbSwitch.setOnCheckedChangeListener(this);

        LinearLayout cleanLayout = (LinearLayout) findView(R.id.group_clean);

        memberGridView = (DemoGridView) findView(R.id.gridview);
        memberSizeText = (TextView) findView(R.id.group_member_size);
        headerImage = (SelectableRoundedImageView) findView(R.id.group_header);

        LinearLayout displayNameLayout = (LinearLayout) findView(R.id.group_displayname);
        displayNameText = (TextView) findView(R.id.group_displayname_text);
        nameText = (TextView) findView(R.id.group_name);

        quitButton = (Button) findView(R.id.group_quit);

        dismissButton = (Button) findView(R.id.group_dismiss);

        RelativeLayout memberRLayout = (RelativeLayout) findView(R.id.group_member_size_item);
        LinearLayout protraitLayout = (LinearLayout) findView(R.id.ll_group_port);
        LinearLayout groupnameLayout = (LinearLayout) findView(R.id.ll_group_name);

        announcementLayout = (LinearLayout) findView(R.id.group_announcement);  // 群公告
        searchRecordsLayout = (LinearLayout) findView(R.id.ac_ll_search_chatting_records);  // 查找聊天记录
        bannedListLayout = (LinearLayout) findView(R.id.group_banned_list);  // 禁言名单

        protraitLayout.setOnClickListener(this);
        groupnameLayout.setOnClickListener(this);
        memberRLayout.setOnClickListener(this);
        displayNameLayout.setOnClickListener(this);
        quitButton.setOnClickListener(this);
        dismissButton.setOnClickListener(this);
        cleanLayout.setOnClickListener(this);
        announcementLayout.setOnClickListener(this);  // 群公告
        searchRecordsLayout.setOnClickListener(this); // 查找聊天记录
        bannedListLayout.setOnClickListener(this);    // 禁言名单
    }

    /**
     * Reads the target and conversation type from the intent, starts the two asynchronous loads,
     * and registers the broadcast receivers.
     */
    @Override
    protected void initData() {
        // The centre title starts blank; refreshMemberList later sets the activity title with the
        // member count.
        tvCenter.setText("");
        errorLayout.setErrorType(4);

        targetId = getIntent().getStringExtra("TargetId");
        conversationType =
            (Conversation.ConversationType) getIntent().getSerializableExtra("conversationType");

        // An empty or missing id leaves hasTargetId false.
        if (!TextUtils.isEmpty(targetId)) {
            hasTargetId = true;
        }

        // Group info and the member list load independently and may finish in either order.
        if (hasTargetId) {
            loadGroupInfo();
            loadMembers();
        }

        // The receivers are registered whether or not an id was given, and onDestroy unregisters
        // them.
        registerReceivers();
    }

    /**
     * 注册群通知
     */
    private void registerReceivers() {
        // Each receiver accepts only broadcasts from senders that hold the given permission, and
        // the null handler argument makes onReceive run on the main thread.
        memberReceiver = new GroupMemberReceiver();
        registerReceiver(memberReceiver,
                         new IntentFilter("update_group_member"),
                         "com.eleeda.define.permission.broadcast.receiver",
                         null);

        nameReceiver = new GroupNameReceiver();
        registerReceiver(nameReceiver,
                         new IntentFilter("update_group_name"),
                         "com.eleeda.define.permission.broadcast.receiver",
                         null);
    }

    /**
     * Kept in a field so onDestroy can unregister it.
     */
    private GroupMemberReceiver memberReceiver;

    /**
     * Reloads the members when a broadcast names this group: the "String" extra must equal
     * targetId, and a missing extra or another group's id is ignored.
     */
    class GroupMemberReceiver extends BroadcastReceiver {  // 更新群成员

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String str = intent.getStringExtra("String");
            if (str != null) {
                if (str.equals(targetId)) {
                    loadMembers();
                }
            }
        }
    }

    private GroupNameReceiver nameReceiver;

    /**
     * Applies a rename broadcast whose "groupNameList" extra holds exactly three entries: a group
     * id, the new name and a portrait value. A null first entry applies the update to whichever
     * group is open.
     */
    class GroupNameReceiver extends BroadcastReceiver {  // 更新群名称

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;

            @SuppressWarnings("unchecked") ArrayList<String> list =
                (ArrayList<String>) intent.getSerializableExtra("groupNameList");
            if (list != null) {
                try {
                    if (list.size() == 3 && ((list.get(0) == null) || list.get(0).equals(targetId))) {
                        // Skips the update when the loaded group's role value is "0"; if the group
                        // has not loaded yet, this check lets the update through.
                        if (group != null && group.getRole().equals("0")) {
                            return;
                        }
                        String name = list.get(1);
                        String protrait = list.get(2);
                        nameText.setText(name);
                        groupName = name;
                        // Refreshes RongIM's cached group with the new name. The portrait comes
                        // from the loaded group, or is generated from the name and id when it is
                        // empty.
                        RongIM.getInstance()
                            .refreshGroupInfoCache(new Group(targetId,
                                                             groupName,
                                                             Uri.parse(TextUtils.isEmpty(
                                                                           group.getPortraitUri())
                                                                           ? AvatarGenerator.generate(
                                                                                 groupName,
                                                                                 group.getGroupsId())
                                                                           : group.getPortraitUri())));
                    }
                } catch (Exception e) {
                    // Any exception raised while applying the update is caught and printed, so
                    // onReceive returns normally.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Requests the group's members from AppDataManager; the connecting dialog is dismissed on
     * success and on error alike.
     */
    private void loadMembers() {
        AppDataManager.getInstance().fetchGroupMembers(targetId, new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                ConnectingDialog.dismiss(GroupDetailActivity.this);
                List<GroupMember> groupmember = (List<GroupMember>) data;
                // A null or empty result leaves the current list and grid as they are.
                if (groupmember != null && groupmember.size() > 0) {
                    members = groupmember;
                    refreshMemberList();
                }
            }

            @Override
            public void onError(Integer errorCode, String message) {
                ConnectingDialog.dismiss(GroupDetailActivity.this);
            }
        });
    }

    /**
     * Redraws everything that depends on the member list: the title count, the member-count row, a
     * new grid adapter and the user's own group nickname.
     */
    private void refreshMemberList() {
        if (members == null || members.size() <= 0) return;
        this.setTitle(getString(R.string.group_info) + "(" + members.size() + ")");
        memberSizeText.setText(getString(R.string.group_member_size) + "(" + members.size() + ")");
        // A new adapter is built on each call, so the action tiles follow isOwner and group as
        // they stand at that moment. They appear only when this method runs after the group has
        // loaded.
        memberGridView.setAdapter(new GroupMemberAdapter(this, members));

        // 获取群组我的昵称
        for (GroupMember member : members) {
            if (member.getUserId()
                    .equals(PreferenceUtils.getValue(this,
                                                     "loginid",
                                                     ""))) {
                if (!TextUtils.isEmpty(member.getDisplayName())) {
                    displayNameText.setText(member.getDisplayName());
                } else {
                    displayNameText.setText("");
                }
            }
        }
    }

    /**
     * Fills the header from group and works out ownership; it runs only after loadGroupInfo has
     * stored a non-null group.
     */
    private void refreshGroupView() {

        // A group of any type other than "3" never shows the quit button.
        if (group != null) {
            // 只有类型为3的群组显示退出按钮
            if (!"3".equals(group.getType())) {
                quitButton.setVisibility(View.GONE);
            }
        }

        //群组头像
        String portraitUrl = AppDataManager.getInstance().getPortraitUri(group);

        Glide.with(this)
            .load(portraitUrl)
            .dontAnimate()
            .placeholder(R.drawable.communication_default_chatroom)
            .error(R.drawable.communication_default_chatroom)
            .into(headerImage);

        nameText.setText(group.getName());  //群组名称

        // The pin and mute switches are set from RongIM's stored state for this group
        // conversation; errors leave them unchanged.
        if (RongIM.getInstance() != null) {
            RongIM.getInstance()
                .getConversation(Conversation.ConversationType.GROUP,
                                 group.getGroupsId(),
                                 new RongIMClient.ResultCallback() {
                                     @Override
                                     public void onSuccess(Object o) {
                                         handleConversation((Conversation) o);
                                     }

                                     @Override
                                     public void onError(RongIMClient.ErrorCode errorCode) {
                                     }

                                     public void handleConversation(Conversation data) {
                                         // A null conversation leaves the pin switch unchanged.
                                         if (data == null) {
                                             return;
                                         }

                                         if (data.isTop()) {
                                             topSwitch.setChecked(true);
                                         } else {
                                             topSwitch.setChecked(false);
                                         }
                                     }
                                 });

            RongIM.getInstance()
                .getConversationNotificationStatus(
                Conversation.ConversationType.GROUP,
                group.getGroupsId(),
                new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    @Override
                    public void onSuccess(
                        Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                        // Only DO_NOT_DISTURB turns the mute switch on; any other status turns it
                        // off.
                        if (conversationNotificationStatus
                            == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
                            notDisturbSwitch.setChecked(true);
                        } else {
                            notDisturbSwitch.setChecked(false);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }

                });
        }

        // Treats the group's role value as the owner's user id and compares it with the stored
        // login id.
        if (group.getRole().equals(PreferenceUtils.getValue(this,
                                                            "loginid",
                                                            ""))) {
            isOwner = true;
        }

        // 根据是否是群主来显示不同的布局
        if (!isOwner) {  // 普通群员显示群公告,不显示禁言名单
            announcementLayout.setVisibility(View.VISIBLE);
            bannedListLayout.setVisibility(View.GONE);
        } else {         // 群主显示群公告,禁言名单
            quitButton.setVisibility(View.GONE);  // 群主不能退群
            announcementLayout.setVisibility(View.VISIBLE);
            bannedListLayout.setVisibility(View.VISIBLE);
        }

        // Fetches group info from the server again only while a network connection is reported;
        // offline, the locally loaded values stay on screen.
        if (NetworkUtils.isNetworkConnected()) {  // 检测网络连接情况，刷新缓存
            refreshGroupCache(targetId);
        }
    }

    /**
     * 刷新群组信息缓存
     */
    private void refreshGroupCache(final String groupsId) {
        // Requires an initialized user session; otherwise no request is made.
        if (UserSession.getInstance().isInitialized()) {
            CommunicationApi api = new CommunicationApi();
            api.getGroupInfo(groupsId, new ApiCallback() {
                @Override
                public void onSuccess(Object data) {
                    GroupInfoResponse response = (GroupInfoResponse) data;
                    GroupData groupData = response.data;
                    // A response without data changes nothing.
                    if (null != groupData) {
                        // A temporary Groups object is built so the portrait URL is resolved
                        // through AppDataManager the same way as for the stored group.
                        Groups newGroup = new Groups(groupData.groupId,
                                                     groupData.groupName,
                                                     groupData.portraitUri);
                        nameText.setText(groupData.groupName);
                        String portraitUrl = AppDataManager.getInstance().getPortraitUri(
                            newGroup);
                        Glide.with(GroupDetailActivity.this)
                            .load(portraitUrl)
                            .dontAnimate()
                            .placeholder(R.drawable.communication_default_chatroom)
                            .error(R.drawable.communication_default_chatroom)
                            .into(headerImage);

                        // Pushes the server's name and portrait into RongIM's group cache, with a
                        // generated avatar when the portrait is empty.
                        RongIM.getInstance()
                            .refreshGroupInfoCache(new Group(groupsId,
                                                             newGroup.getName(),
                                                             Uri.parse(TextUtils.isEmpty(
                                                                           groupData.portraitUri)
                                                                           ? AvatarGenerator.generate(
                                                                                 groupData.groupName,
                                                                                 groupData.groupId)
                                                                           : groupData.portraitUri)));
                    }
                }

                @Override
                public void onError(Integer errorCode, String message) {
                }
            });
        }
    }

    /**
     * Loads the group record. A non-null result is stored and refreshGroupView is posted to the
     * main-thread handler; an error or a null result leaves the screen as it was.
     */
    private void loadGroupInfo() {
        AppDataManager.getInstance().getGroup(targetId, new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                final Groups groupinfo = (Groups) data;
                if (groupinfo != null) {
                    group = groupinfo;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshGroupView();
                        }
                    });
                }
            }

            @Override
            public void onError(Integer errorCode, String message) {
            }
        });
    }

    /**
     * Applies switch changes to the group conversation: the top switch pins or unpins it, and the
     * other turns do-not-disturb on or off. Both do nothing while group is null.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sw_group_top:
                if (isChecked) {
                    if (group != null) {
                        ConversationUtil.setTop(this,
                                                Conversation.ConversationType.GROUP,
                                                group.getGroupsId(),
                                                true);
                    }
                } else {
                    if (group != null) {
                        ConversationUtil.setTop(this,
                                                Conversation.ConversationType.GROUP,
                                                group.getGroupsId(),
                                                false);
                    }
                }
                break;
            case R.id.sw_group_notfaction:
                if (isChecked) {
                    if (group != null) {
                        ConversationUtil.setNotDisturb(this,
                                                       Conversation.ConversationType.GROUP,
                                                       group.getGroupsId(),
                                                       true);
                    }
                } else {
                    if (group != null) {
                        ConversationUtil.setNotDisturb(this,
                                                       Conversation.ConversationType.GROUP,
                                                       group.getGroupsId(),
                                                       false);
                    }
                }
                break;
        }
    }

    /**
     * Routes taps on the rows and buttons bound in initView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_group_port:
                // Only the owner can change the group portrait; taps from other members are
                // ignored.
                if (isOwner) {  //保存头像
                    showPhotoSourceDialog();
                }
                break;

            case R.id.group_member_size_item:  // 群成员

                Intent intent = new Intent(this, TotalGroupMemberActivity.class);
                intent.putExtra("targetId", targetId);
                startActivity(intent);

                break;
            case R.id.group_announcement:  // 群公告
                // Owners open the notice editor; other members see a fixed message dialog with an
                // empty title.
                if (isOwner) {
                    Intent intent2 = new Intent(this, GroupNoticeActivity.class);
                    intent2.putExtra("conversationType", Conversation.ConversationType.GROUP.getValue());
                    intent2.putExtra("targetId", targetId);

                    startActivity(intent2);
                } else {
                    CustomDialog.Builder builder =
                        DialogHelper.createWithMessage(this,
                                                       "\u53ea\u6709\u7fa4\u4e3b\u624d\u53ef\u4ee5\u7f16\u8f91\u7fa4\u516c\u544a");
                    builder.setTitle("");
                    builder.create().show();
                }
                break;

            case R.id.ac_ll_search_chatting_records:  // 查找聊天记录
                // Builds a search target from the intent's conversation type and the target id,
                // with no filter text and no preset messages.
                Intent intentEleedaChattingDetail = new Intent(this, SearchChattingDetailActivity.class);
                intentEleedaChattingDetail.putExtra("filterString", "");
                intentEleedaChattingDetail.putParcelableArrayListExtra(
                    "filterMessages", new ArrayList<>());
                searchResult = new EleedaSearchConversationResult();
                Conversation conversationSearchResult = new Conversation();
                conversationSearchResult.setTargetId(targetId);
                conversationSearchResult.setConversationType(conversationType);
                searchResult.setConversation(conversationSearchResult);
                // Looks up the stored group row by id; unique returns that single row or null.
                Groups sessionGroup =
                    DBManager.getInstance()
                        .getDaoSession()
                        .getGroupsDao()
                        .queryBuilder()
                        .where(GroupsDao.Properties.GroupsId.eq(targetId))
                        .unique();
                // The search screen opens only when the group is found locally, and its title
                // falls back to the group id when the stored name is empty.
                if (sessionGroup != null) {
                    String str = sessionGroup.getPortraitUri();
                    searchResult.setTargetId(sessionGroup.getGroupsId());
                    if (!TextUtils.isEmpty(str)) {
                        searchResult.setPortraitUri(str);
                    }

                    if (!TextUtils.isEmpty(sessionGroup.getName())) {
                        searchResult.setTitle(sessionGroup.getName());
                    } else {
                        searchResult.setTitle(sessionGroup.getGroupsId());
                    }
                    intentEleedaChattingDetail.putExtra("searchConversationResult",
                                                        searchResult);
                    intentEleedaChattingDetail.putExtra("flag", 1);
                    startActivity(intentEleedaChattingDetail);
                }
                break;
            case R.id.group_banned_list:
                // Opens the banned-member list for this group; refreshGroupView makes the row
                // visible only to owners.
                Intent intentBanned = new Intent(this, GroupBannedListActivity.class);
                intentBanned.putExtra("groupId", targetId);
                startActivity(intentBanned);
                break;
            case R.id.group_quit:
                // Quitting asks for confirmation first: only the confirm button calls quitGroup,
                // and cancel just closes the dialog.
                CustomDialog.Builder normalDialogBuilder =
                    DialogHelper.createWithMessageAndButtons(this,
                                                           "\u60a8\u786e\u5b9a\u8981\u9000\u51fa\u7fa4\u7ec4\u5417?",
                                                           getString(R.string.text_confirm),
                                                           getString(R.string.text_cancle),
                                                           new DialogInterface
                                                               .OnClickListener() {
                                                               @Override
                                                               public void onClick(
                                                                   DialogInterface dialog,
                                                                   int which) {
                                                                   // 删除并退出
                                                                   quitGroup();
                                                               }
                                                           },
                                                           new DialogInterface
                                                               .OnClickListener() {
                                                               @Override
                                                               public void onClick(
                                                                   DialogInterface dialog,
                                                                   int which) {
                                                               }
                                                           });
                normalDialogBuilder.setTitle("");
                normalDialogBuilder.create().show();
                break;
            case R.id.group_clean:

                // Clears local history for the group once the warning prompt is confirmed, and a
                // toast reports success or failure. Nothing is cleared while group is null or
                // RongIM is unavailable.
                PromptPopupDialog.newInstance(this, getString(R.string.clean_group_chat_history))
                    .setLayoutRes(R.layout.rc_dialog_popup_prompt_warning)
                    .setPromptButtonClickedListener(new PromptPopupDialog
                                                        .OnPromptButtonClickedListener() {
                        @Override
                        public void onPositiveButtonClicked() {
                            if (RongIM.getInstance() != null && group != null) {
                                RongIM.getInstance()
                                    .clearMessages(Conversation.ConversationType.GROUP,
                                                   group.getGroupsId(),
                                                   new RongIMClient.ResultCallback<Boolean>() {
                                                       @Override
                                                       public void onSuccess(Boolean aBoolean) {
                                                           handleClearResult(aBoolean);
                                                       }

                                                       @Override
                                                       public void onError(
                                                           RongIMClient.ErrorCode e) {
                                                           ToastHelper.showShortToast(
                                                               R.string.clear_failure);
                                                       }

                                                       public void handleClearResult(
                                                           Boolean data) {
                                                           ToastHelper.showShortToast(
                                                               R.string.clear_success);
                                                       }
                                                   });
                            }
                        }
                    })
                    .show();
                break;
        }
    }

    /**
     * 退出群组
     */
    private void quitGroup() {
        // The loading dialog is shown before the id check and is dismissed in both server
        // callbacks.
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMessage("");
        dialog.show();
        if (!TextUtils.isEmpty(targetId)) {
            CommunicationApi api = new CommunicationApi();
            // On a non-null response, other screens are told the group list changed, result code
            // 50 is returned, the local conversation is removed and the screen finishes.
            api.quitGroup(targetId, new ApiCallback() {
                @Override
                public void onSuccess(Object data) {
                    CommonResponse response = (CommonResponse) data;
                    if (null != response) {
                        dialog.dismiss();
                        ToastHelper.showShortToast("");
                        Intent intent = new Intent("update_group_list");
                        // The broadcast reaches only receivers that hold the same permission the
                        // receivers on this screen require.
                        sendBroadcast(intent, "com.eleeda.define.permission.broadcast.receiver");
                        setResult(50);

                        if (!TextUtils.isEmpty(targetId)) {
                            // The removal is started, but finish runs straight after it without
                            // waiting for the removal callback.
                            RongIMClient.getInstance()
                                .removeConversation(Conversation.ConversationType.GROUP,
                                                    targetId,
                                                    new RongIMClient.ResultCallback<Boolean>() {
                                                        @Override
                                                        public void onSuccess(Boolean aBoolean) {
                                                            handleRemoveResult(aBoolean);
                                                        }

                                                        @Override
                                                        public void onError(
                                                            RongIMClient.ErrorCode e) {
                                                            ToastHelper.showShortToast(
                                                               "");
                                                        }

                                                        public void handleRemoveResult(
                                                            Boolean data) {
                                                            ToastHelper.showShortToast("");
                                                        }
                                                    });
                        }
                        finish();
                    }
                }

                @Override
                public void onError(Integer errorCode, String message) {
                    // On failure the user stays on this screen and sees the server's message as a
                    // toast.
                    dialog.dismiss();
                    ToastHelper.showShortToast(message);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Tells RongManager to remove this activity before the normal back handling closes it.
        RongManager.getInstance().removeActivity(this);
        super.onBackPressed();
    }

    /**
     * 删除、新增群员
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches by request code: 1000 is the gallery and 2000 is the camera. Any other result
        // that carries data is read as a member-picker result.
        super.onActivityResult(requestCode, resultCode, data);

        // 选择照片返回
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            Uri uri = data.getData();

            Cursor cursor = null;

            // A URI path under "/storage" is used directly as a file path; any other URI is
            // resolved through the content resolver's DATA column on the first row.
            if (!uri.getPath().isEmpty() && uri.getPath().startsWith("/storage")) {
                selectedImagePath = uri.getPath();
            } else {
                cursor = getContentResolver().query(uri, null, null, null, null);
                cursor.moveToFirst();
                selectedImagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                cursor.close();
            }

            // The upload starts at once, and the return keeps this result away from the member
            // handling below.
            uploadAvatar();
            return;
        }

        // 照相返回
        if (requestCode == 2000 && resultCode == RESULT_OK) {
            // The camera wrote to the path chosen before it was launched, restored from saved
            // state if the activity was recreated.
            selectedImagePath = cameraImagePath;
            uploadAvatar();
            return;
        }

        // Picker results are told apart by extra name, not by request code. Additions are checked
        // first, and removals only when no additions came back.
        if (data != null) {
            @SuppressWarnings("unchecked") List<Friend> newAdd =
                (List<Friend>) data.getSerializableExtra("newAddMember");
            @SuppressWarnings("unchecked") List<Friend> deleteFriends =
                (List<Friend>) data.getSerializableExtra("deleteMember");
            if (newAdd != null && newAdd.size() > 0) {
                for (Friend friend : newAdd) {
                    GroupMember newMember = new GroupMember(targetId,
                                                            friend.getUserId(),
                                                            friend.getName(),
                                                            friend.getPortraitUri(),
                                                            null);
                    // Each new member is inserted at index 1, after the first entry, so added
                    // members end up in reverse order. For example, [A, B] plus [X, Y] becomes [A,
                    // X, B] and then [A, Y, X, B].
                    members.add(1, newMember);
                }
                refreshMemberList();
            } else if (deleteFriends != null && deleteFriends.size() > 0) {
                for (Friend friend1 : deleteFriends) {
                    // For each removed friend, the first member with the same user id is removed,
                    // and the break leaves the loop right after removal so iteration does not
                    // continue over the changed list.
                    for (GroupMember member : members) {
                        if (member.getUserId().equals(friend1.getUserId())) {
                            members.remove(member);
                            break;
                        }
                    }
                }
                refreshMemberList();
            }
        }
    }

    /**
     * Opens the photo-source sheet; photoSourceListener handles the choice.
     */
    private void showPhotoSourceDialog() {
        ActionSheetDialog dialog = new ActionSheetDialog(this);
        dialog.setListener(photoSourceListener);
        dialog.show();
    }


    /**
     * Position 1 picks an image from the gallery and position 2 takes a photo; any other position
     * does nothing.
     */
    private ActionSheetDialog.OnItemSelectListener photoSourceListener =
        new ActionSheetDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                if (position == 1) {
                    // Below API 19 the generic content chooser is used; from API 19 on, the image
                    // picker over external media is used. Both return with request code 1000.
                    if (Build.VERSION.SDK_INT < 19) {
                        Intent intent =
                            new Intent();  // 使用Intent 打开系统图库应用程序 选中图片后返回图片路径
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        startActivityForResult(intent,
                                               1000);
                    } else {
                        Intent intent =
                            new Intent(Intent.ACTION_PICK,
                                       MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(intent,
                                               1000);
                    }
                } else if (position == 2) {
                    // Each capture gets a new timestamped file, so an earlier photo is not
                    // overwritten.
                    cameraImagePath = PathUtil.getImageDir() + System.currentTimeMillis() + ".jpg";
                    Uri imageUri = Uri.fromFile(new File(cameraImagePath));
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  // 打开相机应用程序
                    // The camera writes the full image to that file, so the result intent is not
                    // read for request code 2000.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, 2000);
                }
            }
        };

    /**
     * 上传群组头像
     */
    private void uploadAvatar() {
        // Needs a selected path. The progress dialog shown next is dismissed only in the server
        // callbacks inside onUploadSuccess.
        if (TextUtils.isEmpty(selectedImagePath)) {
            return;
        }
        progressDialog = new LoadingDialog(this);
        progressDialog.setMessageRes(R.string.save_head_photo);
        progressDialog.show();

        ArrayList<String> imagePaths = new ArrayList<>();
        imagePaths.add(selectedImagePath);
        // Uploads the single path, and the outcome arrives in onUploadSuccess or onUploadFailure
        // on this activity.
        FileUploader2 uploader = new FileUploader2();
        uploader.setCallback(this);
        uploader.uploadWithToken(imagePaths);
    }

    @Override
    public void onUploadSuccess(ArrayList<String> usedUploadTokens,
                                ArrayList<String> usedUploadUrls) {
        // With an initialized session, saves the first uploaded URL as the group portrait and
        // keeps the current bulletin unchanged.
        if (UserSession.getInstance().isInitialized()) {
            CommunicationApi api = new CommunicationApi();
            api.updateGroupInfo(group.getGroupsId(),
                                group.getBulletin(),
                                usedUploadUrls.get(0),
                                new ApiCallback() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        CommonResponse response = (CommonResponse) data;
                                        // On success the new URL is shown in the header, the
                                        // RongIM cache is refreshed and AppDataManager records the
                                        // new portrait, so other screens show it too.
                                        Glide.with(GroupDetailActivity.this)
                                            .load(usedUploadUrls.get(0))
                                            .dontAnimate()
                                            .placeholder(R.drawable.default_avater)
                                            .error(R.drawable.default_avater)
                                            .into(headerImage);

                                        progressDialog.dismiss();
                                        ToastHelper.showShortToast("");

                                        RongIM.getInstance()
                                            .refreshGroupInfoCache(new Group(targetId,
                                                                             group.getName(),
                                                                             Uri.parse(
                                                                                 usedUploadUrls.get(
                                                                                     0))));
                                        AppDataManager.getInstance()
                                            .updateGroupPortrait(targetId,
                                                                 usedUploadUrls.get(0));
                                    }

                                    @Override
                                    public void onError(Integer errorCode, String message) {
                                        // On failure the old portrait stays on screen and the
                                        // dialog is closed.
                                        ToastHelper.showShortToast("");
                                        progressDialog.dismiss();
                                    }
                                });
        }
    }

    @Override
    public void onUploadFailure(ArrayList<String> uploadedUploadToken,
                                ArrayList<String> uploadedSaveUrls) {
    }

    @Override
    protected void onDestroy() {
        // Unregisters both receivers registered in initData; the null checks cover an activity
        // destroyed before they were created.
        super.onDestroy();
        if (null != memberReceiver) {
            unregisterReceiver(memberReceiver);
        }
        if (null != nameReceiver) {
            unregisterReceiver(nameReceiver);
        }
    }

}
