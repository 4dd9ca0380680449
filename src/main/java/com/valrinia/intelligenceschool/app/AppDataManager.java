/*
 * Keeps the signed-in user's RongCloud contact data: friends and per-group member lists in memory,
 * and groups in the GROUPS table through greenDAO. Each list comes from a CommunicationApi
 * callback; on success the stored copy is replaced and the result goes to the caller's
 * ApiCallback. RongCloud events drive it: onRongConnected wipes everything, while onUserInfoCached
 * and onUserInfoRefreshed reload friends and groups. User and group lookups also push names and
 * portraits into RongIM's display caches. The cached-list getters return copies, while the add and
 * remove methods edit the cache in place.
 */
package com.valrinia.intelligenceschool.app;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.valrinia.intelligenceschool.db.DBManager;
import com.valrinia.intelligenceschool.db.Friend;
import com.valrinia.intelligenceschool.db.GroupMember;
import com.valrinia.intelligenceschool.db.Groups;
import com.valrinia.intelligenceschool.db.GroupsDao;
import com.valrinia.intelligenceschool.db.UserInfoBean;
import com.valrinia.intelligenceschool.entity.rongyun.FriendData;
import com.valrinia.intelligenceschool.entity.rongyun.FriendListResponse;
import com.valrinia.intelligenceschool.entity.rongyun.FriendResponse;
import com.valrinia.intelligenceschool.entity.rongyun.GroupData;
import com.valrinia.intelligenceschool.entity.rongyun.GroupListResponse;
import com.valrinia.intelligenceschool.module.communication.api.CommunicationApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.util.PreferenceUtils;
import com.valrinia.intelligenceschool.util.avatar.AvatarGenerator;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 融云数据缓存：好友、群组、群成员，经 CommunicationApi 获取，单例
 */
public class AppDataManager {

    /**
     * One instance per process, created by the first init call or lazily by getInstance.
     */
    private static AppDataManager instance;

    /**
     * Read only by connect, to fetch the stored RongCloud token from preferences.
     */
    private Context context;

    private CommunicationApi api = new CommunicationApi();

    /**
     * 好友缓存，未加载时为null
     */
    private List<Friend> friends;

    /**
     * 群成员缓存，按群组编号
     */
    private Map<String, List<GroupMember>> groupMembers = new HashMap<>();

    private AppDataManager(Context context) {
        this.context = context;
    }

    /**
     * Later calls are ignored, so the first context passed in stays.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new AppDataManager(context);
        }
    }

    /**
     * Falls back to the application context when init was never called, so this never returns
     * null.
     */
    public static AppDataManager getInstance() {
        if (instance == null) {
            init(EleedaApplication.getAppContext());
        }
        return instance;
    }

    /**
     * Looked up on each call from DBManager's single DaoSession, so the database opens on first
     * use.
     */
    private GroupsDao groupsDao() {
        return DBManager.getInstance().getDaoSession().getGroupsDao();
    }

    /**
     * 用保存的融云token连接融云服务器
     */
    public void connect() {
        // The token is read under "rong_token" and defaults to an empty string. The connection
        // result goes to RongManager's connect callback.
        String token = (String) PreferenceUtils.getValue(context, "rong_token", "");
        RongIM.connect(token, RongManager.getInstance().connectCallback());
    }

    /**
     * 连接成功：换了登录用户，清空上一用户的缓存
     */
    public void onRongConnected() {
        // Clears both the memory caches and the GROUPS table; nothing is reloaded here.
        clearUserData();
    }

    /**
     * 当前用户信息已写入融云缓存：同步好友和群组
     */
    public void onUserInfoCached() {
        syncUserData();
    }

    public void onUserInfoRefreshed() {
        syncUserData();
    }

    /**
     * 打开单聊：取对方信息写入融云缓存
     */
    public void onChatOpened(String userId) {
        // The result only goes into RongIM's user cache; nothing is stored in this class.
        fetchUserInfo(userId);
    }

    /**
     * 从服务器同步好友和群组
     */
    public void syncUserData() {
        // Both requests are sent without callbacks, so errors are dropped and the previous cache
        // stays as it was.
        requestFriends(null);
        fetchGroups(null);
    }

    /**
     * 清空好友、群组、群成员缓存
     */
    public void clearUserData() {
        // null rather than an empty list marks friends as not loaded. getCachedFriends returns
        // null until the next successful request.
        friends = null;
        groupMembers.clear();
        groupsDao().deleteAll();
    }

    public List<Friend> getCachedFriends() {
        // A null return means not loaded, which differs from an empty friend list.
        return friends == null ? null : new ArrayList<>(friends);
    }

    /**
     * 请求好友列表（状态为"20"已是好友的），结果存入缓存并回调List<Friend>
     */
    public void requestFriends(final ApiCallback callback) {
        api.getFriends(new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                List<Friend> list = new ArrayList<>();
                for (FriendData friendData : ((FriendListResponse) data).data) {
                    // Only entries with status "20" are kept. For example, statuses "20", "10",
                    // "20" give two friends. A missing portrait becomes an empty Uri string
                    // through toText.
                    if ("20".equals(friendData.friendStatus)) {
                        Friend friend = new Friend(friendData.userId, friendData.userName, Uri.parse(toText(friendData.portraitUri)));
                        friend.setStatus(friendData.friendStatus);
                        list.add(friend);
                    }
                }
                // The cache is replaced only on success; an error leaves the previous list, or
                // null, in place.
                friends = list;
                if (callback != null) {
                    // The caller gets its own copy, so changes to it don't reach the cache.
                    callback.onSuccess(new ArrayList<>(list));
                }
            }

            @Override
            public void onError(Integer code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * Removing by user id first keeps one entry per user, so re-adding a friend replaces the old
     * record and moves it to the end. Adding before any load starts a list, after which
     * getCachedFriends no longer returns null.
     */
    public void addFriend(Friend friend) {
        if (friends == null) {
            friends = new ArrayList<>();
        }
        removeFriend(friend.getUserId());
        friends.add(friend);
    }

    public void deleteFriend(Friend friend) {
        removeFriend(friend.getUserId());
    }

    /**
     * Removes every entry with that id through the iterator, which avoids the
     * ConcurrentModificationException that removing inside a for-each loop would raise.
     */
    private void removeFriend(String userId) {
        if (friends == null) {
            return;
        }
        Iterator<Friend> iterator = friends.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getUserId().equals(userId)) {
                iterator.remove();
            }
        }
    }

    /**
     * 按用户编号取缓存的好友，不是好友时返回null
     */
    public Friend getFriendByUserId(String userId) {
        if (friends == null || userId == null) {
            return null;
        }
        // Linear scan in which the first match wins.
        for (Friend friend : friends) {
            if (userId.equals(friend.getUserId())) {
                return friend;
            }
        }
        return null;
    }

    /**
     * 请求用户信息并刷新融云用户缓存
     */
    public void fetchUserInfo(String userId) {
        api.getUserInfo(userId, new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                FriendData user = ((FriendResponse) data).data;
                if (user != null) {
                    // A user without a portrait gets one from AvatarGenerator, built from the name
                    // and id, so the RongIM cache entry always has a portrait Uri.
                    String portrait = TextUtils.isEmpty(user.portraitUri) ? AvatarGenerator.generate(user.userName, user.userId) : user.portraitUri;
                    RongIM.getInstance().refreshUserInfoCache(new UserInfo(user.userId, user.userName, Uri.parse(portrait)));
                }
            }

            // Errors are ignored, and RongIM's cache keeps whatever it had.
            @Override
            public void onError(Integer code, String msg) {
            }
        });
    }

    /**
     * 本地保存的群组
     */
    public List<Groups> getGroups() {
        return groupsDao().loadAll();
    }

    public Groups getGroupById(String groupId) {
        // Loads by primary key and returns null when the group isn't stored.
        return groupsDao().load(groupId);
    }

    /**
     * 请求我的群组列表，替换本地保存的群组并回调List<Groups>
     */
    public void fetchGroups(final ApiCallback callback) {
        api.getGroups(new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                List<Groups> list = new ArrayList<>();
                for (GroupData groupData : ((GroupListResponse) data).data) {
                    list.add(new Groups(groupData.groupId, groupData.groupName, groupData.portraitUri,
                            groupData.creator, groupData.type, groupData.introduce));
                }
                // The table is emptied before inserting, so groups missing from the answer
                // disappear. insertOrReplaceInTx then writes the whole list in one transaction.
                groupsDao().deleteAll();
                groupsDao().insertOrReplaceInTx(list);
                if (callback != null) {
                    // Unlike the friend and member requests, the caller gets the same list that
                    // was written, not a copy.
                    callback.onSuccess(list);
                }
            }

            @Override
            public void onError(Integer code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * 取群组：先取本地，本地没有时请求群组列表后再取；同时刷新融云群组缓存。找不到时回调null
     */
    public void getGroup(final String groupId, final ApiCallback callback) {
        Groups group = getGroupById(groupId);
        if (group != null) {
            onGroupLoaded(group, callback);
            return;
        }
        fetchGroups(new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                // The group is read again after fetchGroups has replaced the table, so the result
                // matches the stored rows.
                onGroupLoaded(getGroupById(groupId), callback);
            }

            @Override
            public void onError(Integer code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    private void onGroupLoaded(Groups group, ApiCallback callback) {
        if (group != null) {
            // Groups extends UserInfoBean, so a group without a portrait gets a generated one
            // through getPortraitUri(UserInfoBean).
            RongIM.getInstance().refreshGroupInfoCache(new Group(group.getGroupsId(), group.getName(), Uri.parse(getPortraitUri(group))));
        }
        if (callback != null) {
            // The callback receives the group even when it is null, so callers must check for
            // null.
            callback.onSuccess(group);
        }
    }

    public void deleteGroup(Groups group) {
        // Only the stored row is removed; its member list stays in groupMembers until
        // deleteGroupMembers is called.
        groupsDao().deleteByKey(group.getGroupsId());
    }

    /**
     * Unknown group ids are ignored, and nothing is sent to the server; the same holds for
     * updateGroupPortrait.
     */
    public void updateGroupName(String groupId, String name) {
        Groups group = getGroupById(groupId);
        if (group != null) {
            group.setName(name);
            groupsDao().update(group);
        }
    }

    public void updateGroupPortrait(String groupId, String portraitUri) {
        Groups group = getGroupById(groupId);
        if (group != null) {
            group.setPortraitUri(portraitUri);
            groupsDao().update(group);
        }
    }

    /**
     * 缓存的群成员，未加载时为null
     */
    public List<GroupMember> getGroupMembers(String groupId) {
        List<GroupMember> members = groupMembers.get(groupId);
        return members == null ? null : new ArrayList<>(members);
    }

    /**
     * 请求群成员，存入缓存并回调List<GroupMember>
     */
    public void fetchGroupMembers(final String groupId, final ApiCallback callback) {
        api.getGroupMembers(groupId, new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                List<GroupMember> members = new ArrayList<>();
                for (FriendData member : ((FriendListResponse) data).data) {
                    // userName fills both the member name and the in-group display name. A missing
                    // portrait becomes an empty Uri string.
                    members.add(new GroupMember(groupId, member.userId, member.userName, Uri.parse(toText(member.portraitUri)), member.userName));
                }
                // Replaces the whole list for this group; other groups' lists are untouched.
                groupMembers.put(groupId, members);
                if (callback != null) {
                    callback.onSuccess(new ArrayList<>(members));
                }
            }

            @Override
            public void onError(Integer code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * Edits the cached list in place. Does nothing when the group's members aren't loaded or
     * userIds is null.
     */
    public void removeGroupMembers(String groupId, List<String> userIds) {
        List<GroupMember> members = groupMembers.get(groupId);
        if (members == null || userIds == null) {
            return;
        }
        Iterator<GroupMember> iterator = members.iterator();
        while (iterator.hasNext()) {
            if (userIds.contains(iterator.next().getUserId())) {
                iterator.remove();
            }
        }
    }

    /**
     * Dropping the entry puts the group back to not loaded, so getGroupMembers returns null.
     */
    public void deleteGroupMembers(String groupId) {
        groupMembers.remove(groupId);
    }

    /**
     * 好友、群成员、群组的头像地址，没有头像时生成默认头像
     */
    public String getPortraitUri(UserInfoBean bean) {
        // TextUtils.isEmpty treats null and "" alike, so both fall back to the generated avatar.
        // This works for Friend, GroupMember and Groups, since all three extend UserInfoBean.
        if (!TextUtils.isEmpty(bean.getPortrait())) {
            return bean.getPortrait();
        }
        return AvatarGenerator.generate(bean.getName(), bean.getId());
    }

    /**
     * 融云用户的头像地址，没有头像时生成默认头像
     */
    public String getPortraitUri(UserInfo userInfo) {
        // The Uri is checked for null first, because calling toString on a null Uri would throw.
        if (userInfo.getPortraitUri() != null && !TextUtils.isEmpty(userInfo.getPortraitUri().toString())) {
            return userInfo.getPortraitUri().toString();
        }
        return AvatarGenerator.generate(userInfo.getName(), userInfo.getUserId());
    }

    /**
     * Turns a null portrait into "", so Uri.parse never receives null.
     */
    private static String toText(String value) {
        return value == null ? "" : value;
    }
}
