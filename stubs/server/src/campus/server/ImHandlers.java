// Replacement for the campus backend, used by runs and tests.
package campus.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The IM side-service (/IMService): IM users and tokens, friends (the users of one's classes,
 * plus those added by application), groups (one per class), applications and mutes. Users are
 * named by their IM id on the wire. Changes to friendships and groups are told to the users
 * concerned as IM notifications, which the IM stand-in fetches with its token (/imcloud/*).
 */
public class ImHandlers
{
    public static void register(Dispatcher dispatcher)
    {
        dispatcher.add("/IMService/user/getToken", ImHandlers::getToken);
        dispatcher.add("/IMService/user/friends", ImHandlers::friends);
        dispatcher.add("/IMService/user/info", ImHandlers::userInfo);
        dispatcher.add("/IMService/backstage/id/encode", ImHandlers::encodeId);
        dispatcher.add("/IMService/backstage/id/encode/register", ImHandlers::registerId);
        dispatcher.add("/IMService/friend/delete", ImHandlers::deleteFriend);
        dispatcher.add("/IMService/message/friend/join_apply", ImHandlers::friendApply);
        dispatcher.add("/IMService/message/group/join_apply", ImHandlers::groupApply);
        dispatcher.add("/IMService/message/apply/list", ImHandlers::applyList);
        dispatcher.add("/IMService/message/friend/response", ImHandlers::friendResponse);
        dispatcher.add("/IMService/message/group/response", ImHandlers::groupResponse);
        dispatcher.add("/IMService/group/list", ImHandlers::groupList);
        dispatcher.add("/IMService/group/member", ImHandlers::groupMembers);
        dispatcher.add("/IMService/group/info", ImHandlers::groupInfo);
        dispatcher.add("/IMService/group/info/update", ImHandlers::updateGroupInfo);
        dispatcher.add("/IMService/group/join", ImHandlers::joinGroup);
        dispatcher.add("/IMService/group/remove", ImHandlers::removeFromGroup);
        dispatcher.add("/IMService/group/quit", ImHandlers::quitGroup);
        dispatcher.add("/IMService/group/gag/list", ImHandlers::gagList);
        dispatcher.add("/IMService/group/gag/save", ImHandlers::gagUser);
        dispatcher.add("/IMService/group/gag/remove", ImHandlers::removeGag);
        dispatcher.add("/imcloud/group/members", ImHandlers::cloudGroupMembers);
        dispatcher.add("/imcloud/message/pull", ImHandlers::cloudPull);
    }

    /** The IM cloud's view of a group (for the IM stand-in): its members' IM ids. */
    static Object cloudGroupMembers(Call call)
    {
        cloudUser(call);
        Store.ImGroup group = group(call);
        List<String> list = new ArrayList<>();
        for (String memberId : group.memberUserIds)
        {
            list.add(imUser(call.store, call.store.user(memberId)).imUserId);
        }
        return list;
    }

    /** The messages this server sent to the IM user of params.token, each handed over once. */
    static Object cloudPull(Call call)
    {
        Store.ImUser imUser = cloudUser(call);
        List<Store.ImNotice> list = new ArrayList<>();
        Iterator<Store.ImNotice> iterator = call.store.imNotices.iterator();
        while (iterator.hasNext())
        {
            Store.ImNotice notice = iterator.next();
            if (notice.userId.equals(imUser.userId))
            {
                list.add(notice);
                iterator.remove();
            }
        }
        return list;
    }

    private static Store.ImUser cloudUser(Call call)
    {
        for (Store.ImUser imUser : call.store.imUsers.values())
        {
            if (imUser.token != null && imUser.token.equals(call.param("token")))
            {
                return imUser;
            }
        }
        throw new Call.Failure(1, "token无效");
    }

    /** The school renames a group; its members are told with a Rename notification. */
    public static void renameGroup(Store store, String groupId, String name)
    {
        synchronized (store)
        {
            Store.ImGroup group = store.imGroups.get(groupId);
            group.groupName = name;
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("operatorNickname", "学校");
            data.put("targetGroupName", name);
            groupNotice(store, group, group.creatorUserId, "Rename", data, "群名称已改为" + name);
        }
    }

    /** Registers or updates the caller's IM user (name, portrait) and issues a new IM token. */
    static Object getToken(Call call)
    {
        Store.User user = call.user();
        Store.ImUser imUser = imUser(call.store, user);
        imUser.name = call.param("name");
        imUser.portraitUri = call.param("portraitUri");
        // the IM stand-in signs a token in as the user it names, so the token is the IM id
        imUser.token = imUser.imUserId;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", imUser.token);
        return data;
    }

    /** The caller's friendships of every status, the users of the caller's classes counting as added. */
    static Object friends(Call call)
    {
        Store.User user = call.user();
        List<Store.User> others = new ArrayList<>();
        for (Store.SchoolClass schoolClass : call.store.classesOf(user))
        {
            for (String memberId : call.store.classMembers(schoolClass))
            {
                Store.User member = call.store.user(memberId);
                if (member != null && member != user && !others.contains(member))
                {
                    others.add(member);
                }
            }
        }
        for (Store.Friendship friendship : call.store.friendships)
        {
            Store.User other = call.store.user(friendship.friendUserId);
            if (friendship.userId.equals(user.userId) && other != null && !others.contains(other))
            {
                others.add(other);
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.User other : others)
        {
            Store.Friendship friendship = friendship(call.store, user, other);
            Map<String, Object> data = userData(call.store, other);
            data.put("friendStatus", friendship.friendStatus);
            data.put("lastTime", friendship.lastTime);
            list.add(data);
        }
        return list;
    }

    /** A user by IM id, with the caller's friendship status when there is one. */
    static Object userInfo(Call call)
    {
        Store.User user = call.user();
        Store.User other = byImId(call.store, call.param("userId"));
        if (other == null)
        {
            throw new Call.Failure(1, "用户不存在");
        }
        Map<String, Object> data = userData(call.store, other);
        Store.Friendship friendship = other == user ? null : friendship(call.store, user, other);
        if (friendship != null)
        {
            data.put("friendStatus", friendship.friendStatus);
            data.put("lastTime", friendship.lastTime);
        }
        return data;
    }

    /** The IM id of a registered user. */
    static Object encodeId(Call call)
    {
        call.user();
        Store.User other = call.store.user(call.param("userId"));
        Store.ImUser imUser = other == null ? null : call.store.imUsers.get(other.userId);
        if (imUser == null)
        {
            throw new Call.Failure(1, "该用户尚未注册");
        }
        return imUser.imUserId;
    }

    /** The IM id of a user, registering the user first when needed. */
    static Object registerId(Call call)
    {
        call.user();
        Store.User other = call.store.user(call.param("userId"));
        if (other == null)
        {
            throw new Call.Failure(1, "用户不存在");
        }
        return imUser(call.store, other).imUserId;
    }

    static Object deleteFriend(Call call)
    {
        Store.User user = call.user();
        Store.User other = byImId(call.store, call.param("friendUid"));
        if (other == null || other == user)
        {
            throw new Call.Failure(1, "好友不存在");
        }
        setFriendship(call.store, user, other, "30");
        setFriendship(call.store, other, user, "30");
        infoNotice(call.store, user, other, "REMOVE_FRIEND", nameOf(call.store, user) + "解除了与你的好友关系");
        return null;
    }

    /** Asks a user (IM id) to become a friend: pending for the caller, to agree for the other. */
    static Object friendApply(Call call)
    {
        Store.User user = call.user();
        Store.User other = byImId(call.store, call.param("userId"));
        if (other == null || other == user)
        {
            throw new Call.Failure(1, "用户不存在");
        }
        Store.Friendship friendship = friendship(call.store, user, other);
        if (friendship != null && "20".equals(friendship.friendStatus))
        {
            throw new Call.Failure(1, "对方已经是你的好友");
        }
        Store.ApplyMessage message = new Store.ApplyMessage();
        message.id = call.store.newId();
        message.messageType = "1";
        message.messageStatus = "10";
        message.sourceUserId = user.userId;
        message.targetUserId = other.userId;
        message.content = call.param("content");
        call.store.applyMessages.add(message);
        setFriendship(call.store, user, other, "10");
        setFriendship(call.store, other, user, "11");
        contactNotice(call.store, user, other, "Request", nameOf(call.store, user) + "请求添加你为好友");
        infoNotice(call.store, user, other, "APPLY_FRIEND", nameOf(call.store, user) + "请求添加你为好友");
        return null;
    }

    /** Asks the creator of a group to let the caller in. */
    static Object groupApply(Call call)
    {
        Store.User user = call.user();
        Store.ImGroup group = group(call);
        if (group.memberUserIds.contains(user.userId))
        {
            throw new Call.Failure(1, "你已经是群成员");
        }
        Store.ApplyMessage message = new Store.ApplyMessage();
        message.id = call.store.newId();
        message.messageType = "2";
        message.messageStatus = "10";
        message.sourceUserId = user.userId;
        message.targetUserId = group.creatorUserId;
        message.groupId = group.groupId;
        message.content = call.param("content");
        call.store.applyMessages.add(message);
        return null;
    }

    /**
     * Applications the caller sent, friend applications to the caller and join applications to
     * the groups the caller created; the latest first. A friend application names the other party.
     */
    static Object applyList(Call call)
    {
        Store.User user = call.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.ApplyMessage message : call.store.applyMessages)
        {
            Store.ImGroup group = message.groupId == null ? null : call.store.imGroups.get(message.groupId);
            boolean mine = user.userId.equals(message.sourceUserId)
                    || ("1".equals(message.messageType) && user.userId.equals(message.targetUserId))
                    || ("2".equals(message.messageType) && group != null && user.userId.equals(group.creatorUserId));
            if (!mine)
            {
                continue;
            }
            Store.User source = call.store.user(message.sourceUserId);
            Store.User shown = source;
            if ("1".equals(message.messageType) && user == source)
            {
                shown = call.store.user(message.targetUserId);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", message.id);
            data.put("messageType", message.messageType);
            data.put("messageStatus", message.messageStatus);
            data.put("sourceId", imUser(call.store, source).imUserId);
            data.put("userName", nameOf(call.store, shown));
            data.put("portraitUri", portraitOf(call.store, shown));
            if (group != null)
            {
                data.put("groupName", group.groupName);
                data.put("groupPortrait", group.portraitUri);
            }
            data.put("content", message.content);
            list.add(0, data);
        }
        return list;
    }

    /** opration "1" agrees (both become friends), anything else refuses. */
    static Object friendResponse(Call call)
    {
        Store.User user = call.user();
        Store.ApplyMessage message = pendingApply(call, "1");
        if (!user.userId.equals(message.targetUserId))
        {
            throw new Call.Failure(1, "无权处理该申请");
        }
        Store.User source = call.store.user(message.sourceUserId);
        String status = "1".equals(call.param("opration")) ? "20" : "21";
        message.messageStatus = status;
        setFriendship(call.store, user, source, status);
        setFriendship(call.store, source, user, status);
        if ("20".equals(status))
        {
            contactNotice(call.store, user, source, "AcceptResponse", nameOf(call.store, user) + "同意了你的好友申请");
            infoNotice(call.store, user, source, "ACCEPT_FRIEND", nameOf(call.store, user) + "同意了你的好友申请");
        }
        else
        {
            infoNotice(call.store, user, source, "REFUSE_FRIEND", nameOf(call.store, user) + "拒绝了你的好友申请");
        }
        return null;
    }

    /** The group creator agrees ("1": the applicant joins) or refuses. */
    static Object groupResponse(Call call)
    {
        Store.User user = call.user();
        Store.ApplyMessage message = pendingApply(call, "2");
        Store.ImGroup group = call.store.imGroups.get(message.groupId);
        if (group == null || !user.userId.equals(group.creatorUserId))
        {
            throw new Call.Failure(1, "无权处理该申请");
        }
        if ("1".equals(call.param("opration")))
        {
            message.messageStatus = "20";
            if (!group.memberUserIds.contains(message.sourceUserId))
            {
                group.memberUserIds.add(message.sourceUserId);
            }
        }
        else
        {
            message.messageStatus = "21";
        }
        return null;
    }

    /** The groups the caller is in. */
    static Object groupList(Call call)
    {
        Store.User user = call.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.ImGroup group : call.store.imGroups.values())
        {
            if (group.memberUserIds.contains(user.userId))
            {
                list.add(groupData(call.store, group));
            }
        }
        return list;
    }

    static Object groupMembers(Call call)
    {
        Store.User user = call.user();
        Store.ImGroup group = group(call);
        if (!group.memberUserIds.contains(user.userId))
        {
            throw new Call.Failure(1, "你不是该群成员");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (String memberId : group.memberUserIds)
        {
            Store.User member = call.store.user(memberId);
            if (member != null)
            {
                list.add(userData(call.store, member));
            }
        }
        return list;
    }

    static Object groupInfo(Call call)
    {
        call.user();
        return groupData(call.store, group(call));
    }

    /** The creator sets the introduction and/or the portrait. */
    static Object updateGroupInfo(Call call)
    {
        Store.ImGroup group = ownGroup(call);
        if (call.param("introduce") != null)
        {
            group.introduce = call.param("introduce");
        }
        if (call.param("portraitUri") != null)
        {
            group.portraitUri = call.param("portraitUri");
        }
        return null;
    }

    /** The creator adds the users of userId (IM ids). */
    static Object joinGroup(Call call)
    {
        Store.ImGroup group = ownGroup(call);
        List<Store.User> added = usersOf(call);
        for (Store.User member : added)
        {
            if (!group.memberUserIds.contains(member.userId))
            {
                group.memberUserIds.add(member.userId);
            }
        }
        memberNotice(call.store, group, call.user(), "Add", added, "加入了群组", true);
        return null;
    }

    /** The creator removes the users of userId (IM ids); the creator stays. */
    static Object removeFromGroup(Call call)
    {
        Store.ImGroup group = ownGroup(call);
        List<Store.User> removed = usersOf(call);
        memberNotice(call.store, group, call.user(), "Kicked", removed, "被移出了群组", true);
        for (Store.User member : removed)
        {
            if (!member.userId.equals(group.creatorUserId))
            {
                leave(call.store, group, member);
            }
        }
        return null;
    }

    static Object quitGroup(Call call)
    {
        Store.User user = call.user();
        Store.ImGroup group = group(call);
        if (!group.memberUserIds.contains(user.userId))
        {
            throw new Call.Failure(1, "你不是该群成员");
        }
        if (user.userId.equals(group.creatorUserId))
        {
            throw new Call.Failure(1, "群主不能退出群组");
        }
        leave(call.store, group, user);
        List<Store.User> quitting = new ArrayList<>();
        quitting.add(user);
        memberNotice(call.store, group, user, "Quit", quitting, "退出了群组", false);
        return null;
    }

    /** Members muted now, with the time the mute ends. */
    static Object gagList(Call call)
    {
        Store.User user = call.user();
        Store.ImGroup group = group(call);
        if (!group.memberUserIds.contains(user.userId))
        {
            throw new Call.Failure(1, "你不是该群成员");
        }
        long now = System.currentTimeMillis();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Gag gag : call.store.gags)
        {
            Store.User member = call.store.user(gag.userId);
            if (gag.groupId.equals(group.groupId) && gag.until > now && member != null)
            {
                Map<String, Object> data = userData(call.store, member);
                data.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(gag.until)));
                list.add(data);
            }
        }
        return list;
    }

    /** The creator mutes a member for minute minutes (replacing an earlier mute). */
    static Object gagUser(Call call)
    {
        Store.ImGroup group = ownGroup(call);
        Store.User member = byImId(call.store, call.param("userId"));
        if (member == null || !group.memberUserIds.contains(member.userId))
        {
            throw new Call.Failure(1, "该用户不是群成员");
        }
        if (member.userId.equals(group.creatorUserId))
        {
            throw new Call.Failure(1, "不能禁言群主");
        }
        long minutes;
        try
        {
            minutes = Long.parseLong(call.param("minute"));
        }
        catch (RuntimeException e)
        {
            minutes = 0;
        }
        if (minutes < 1)
        {
            throw new Call.Failure(1, "禁言时间要大于等于1分钟");
        }
        removeGags(call.store, group.groupId, member.userId);
        Store.Gag gag = new Store.Gag();
        gag.groupId = group.groupId;
        gag.userId = member.userId;
        gag.until = System.currentTimeMillis() + minutes * 60000L;
        call.store.gags.add(gag);
        return null;
    }

    static Object removeGag(Call call)
    {
        Store.ImGroup group = ownGroup(call);
        Store.User member = byImId(call.store, call.param("userId"));
        if (member == null)
        {
            throw new Call.Failure(1, "用户不存在");
        }
        removeGags(call.store, group.groupId, member.userId);
        return null;
    }

    /** The user's IM registration, made when missing; the IM id is "im" + userId. */
    static Store.ImUser imUser(Store store, Store.User user)
    {
        Store.ImUser imUser = store.imUsers.get(user.userId);
        if (imUser == null)
        {
            imUser = new Store.ImUser();
            imUser.userId = user.userId;
            imUser.imUserId = "im" + user.userId;
            store.imUsers.put(user.userId, imUser);
        }
        return imUser;
    }

    static Store.User byImId(Store store, String imUserId)
    {
        if (imUserId == null)
        {
            return null;
        }
        for (Store.ImUser imUser : store.imUsers.values())
        {
            if (imUserId.equals(imUser.imUserId))
            {
                return store.user(imUser.userId);
            }
        }
        for (Store.User user : store.users.values())
        {
            if (imUserId.equals("im" + user.userId))
            {
                return user;
            }
        }
        return null;
    }

    /** The IM name: as registered with the token, else the nickname, else the name. */
    static String nameOf(Store store, Store.User user)
    {
        Store.ImUser imUser = store.imUsers.get(user.userId);
        if (imUser != null && imUser.name != null && !imUser.name.isEmpty())
        {
            return imUser.name;
        }
        return user.nickName != null && !user.nickName.isEmpty() ? user.nickName : user.userName;
    }

    /** The IM portrait: as registered with the token, else the head photo, else "" (none). */
    static String portraitOf(Store store, Store.User user)
    {
        Store.ImUser imUser = store.imUsers.get(user.userId);
        if (imUser != null && imUser.portraitUri != null && !imUser.portraitUri.isEmpty())
        {
            return imUser.portraitUri;
        }
        return user.headPhoto == null ? "" : user.headPhoto;
    }

    /** FriendData without a status: userId (IM id), userName, portraitUri. */
    static Map<String, Object> userData(Store store, Store.User user)
    {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userId", imUser(store, user).imUserId);
        data.put("userName", nameOf(store, user));
        data.put("portraitUri", portraitOf(store, user));
        return data;
    }

    /** GroupData: the creator as IM id, "" for no portrait. */
    static Map<String, Object> groupData(Store store, Store.ImGroup group)
    {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("groupId", group.groupId);
        data.put("groupName", group.groupName);
        data.put("portraitUri", group.portraitUri == null ? "" : group.portraitUri);
        Store.User creator = store.user(group.creatorUserId);
        data.put("creator", creator == null ? null : imUser(store, creator).imUserId);
        data.put("type", group.type);
        data.put("introduce", group.introduce);
        return data;
    }

    /**
     * a's side of the friendship with b; users of one class become friends on first sight.
     * Null when they have nothing to do with each other.
     */
    static Store.Friendship friendship(Store store, Store.User a, Store.User b)
    {
        for (Store.Friendship friendship : store.friendships)
        {
            if (friendship.userId.equals(a.userId) && friendship.friendUserId.equals(b.userId))
            {
                return friendship;
            }
        }
        for (Store.SchoolClass schoolClass : store.classesOf(a))
        {
            if (store.classMembers(schoolClass).contains(b.userId))
            {
                setFriendship(store, b, a, "20");
                return setFriendship(store, a, b, "20");
            }
        }
        return null;
    }

    static Store.Friendship setFriendship(Store store, Store.User a, Store.User b, String status)
    {
        Store.Friendship found = null;
        for (Store.Friendship friendship : store.friendships)
        {
            if (friendship.userId.equals(a.userId) && friendship.friendUserId.equals(b.userId))
            {
                found = friendship;
            }
        }
        if (found == null)
        {
            found = new Store.Friendship();
            found.userId = a.userId;
            found.friendUserId = b.userId;
            store.friendships.add(found);
        }
        found.friendStatus = status;
        found.lastTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        return found;
    }

    /** A contact notification from a to b, in their private conversation. */
    private static void contactNotice(Store store, Store.User a, Store.User b, String operation, String text)
    {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("operation", operation);
        content.put("sourceUserId", imUser(store, a).imUserId);
        content.put("targetUserId", imUser(store, b).imUserId);
        content.put("message", text);
        content.put("extra", new Gson().toJson(Collections.singletonMap("sourceUserName", nameOf(store, a))));
        notice(store, b, "PRIVATE", imUser(store, a).imUserId, imUser(store, a).imUserId, "RC:ContactNtf", content);
    }

    /** A system information line from a to b; its extra names the operation. */
    private static void infoNotice(Store store, Store.User a, Store.User b, String operation, String text)
    {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("message", text);
        content.put("extra", new Gson().toJson(Collections.singletonMap("operation", operation)));
        notice(store, b, "SYSTEM", imUser(store, a).imUserId, imUser(store, a).imUserId, "RC:InfoNtf", content);
    }

    /** A group notification about members, to everyone in the group (and, told, those it names). */
    private static void memberNotice(Store store, Store.ImGroup group, Store.User operator, String operation, List<Store.User> targets, String text, boolean toTargets)
    {
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Store.User target : targets)
        {
            ids.add(imUser(store, target).imUserId);
            names.add(nameOf(store, target));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("operatorNickname", nameOf(store, operator));
        data.put("targetUserIds", ids);
        data.put("targetUserDisplayNames", names);
        data.put("timestamp", System.currentTimeMillis());
        List<String> told = new ArrayList<>(group.memberUserIds);
        for (Store.User target : targets)
        {
            if (toTargets && !told.contains(target.userId))
            {
                told.add(target.userId);
            }
        }
        groupNotice(store, group, operator.userId, operation, data, String.join("、", names) + text, told);
    }

    private static void groupNotice(Store store, Store.ImGroup group, String operatorId, String operation, Map<String, Object> data, String text)
    {
        groupNotice(store, group, operatorId, operation, data, text, group.memberUserIds);
    }

    private static void groupNotice(Store store, Store.ImGroup group, String operatorId, String operation, Map<String, Object> data, String text, List<String> userIds)
    {
        String operatorImId = imUser(store, store.user(operatorId)).imUserId;
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("operatorUserId", operatorImId);
        content.put("operation", operation);
        content.put("data", new Gson().toJson(data));
        content.put("message", text);
        for (String userId : userIds)
        {
            notice(store, store.user(userId), "GROUP", group.groupId, operatorImId, "RC:GrpNtf", content);
        }
    }

    private static void notice(Store store, Store.User to, String conversationType, String targetId, String senderId, String objectName, Map<String, Object> content)
    {
        Store.ImNotice notice = new Store.ImNotice();
        notice.userId = to.userId;
        notice.conversationType = conversationType;
        notice.targetId = targetId;
        notice.senderId = senderId;
        notice.objectName = objectName;
        notice.content = content;
        notice.sentTime = System.currentTimeMillis();
        store.imNotices.add(notice);
    }

    private static Store.ApplyMessage pendingApply(Call call, String messageType)
    {
        for (Store.ApplyMessage message : call.store.applyMessages)
        {
            if (message.id.equals(call.param("id")) && messageType.equals(message.messageType))
            {
                if (!"10".equals(message.messageStatus))
                {
                    throw new Call.Failure(1, "该申请已处理");
                }
                return message;
            }
        }
        throw new Call.Failure(1, "申请不存在");
    }

    private static Store.ImGroup group(Call call)
    {
        Store.ImGroup group = call.store.imGroups.get(call.param("groupId"));
        if (group == null)
        {
            throw new Call.Failure(1, "群组不存在");
        }
        return group;
    }

    /** The group named by groupId, when the caller created it. */
    private static Store.ImGroup ownGroup(Call call)
    {
        Store.User user = call.user();
        Store.ImGroup group = group(call);
        if (!user.userId.equals(group.creatorUserId))
        {
            throw new Call.Failure(1, "只有群主才能进行此操作");
        }
        return group;
    }

    /** The users named by the userId array (IM ids). */
    private static List<Store.User> usersOf(Call call)
    {
        List<Store.User> list = new ArrayList<>();
        JsonElement ids = call.params.get("userId");
        JsonArray array = ids != null && ids.isJsonArray() ? ids.getAsJsonArray() : new JsonArray();
        for (JsonElement id : array)
        {
            Store.User user = byImId(call.store, id.getAsString());
            if (user == null)
            {
                throw new Call.Failure(1, "用户不存在");
            }
            list.add(user);
        }
        return list;
    }

    private static void leave(Store store, Store.ImGroup group, Store.User member)
    {
        group.memberUserIds.remove(member.userId);
        removeGags(store, group.groupId, member.userId);
    }

    private static void removeGags(Store store, String groupId, String userId)
    {
        Iterator<Store.Gag> iterator = store.gags.iterator();
        while (iterator.hasNext())
        {
            Store.Gag gag = iterator.next();
            if (gag.groupId.equals(groupId) && gag.userId.equals(userId))
            {
                iterator.remove();
            }
        }
    }
}
