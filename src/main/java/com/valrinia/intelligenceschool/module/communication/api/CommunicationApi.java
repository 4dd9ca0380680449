/*
 * Wraps the chat and school back-end calls used by the communication screens. Each method puts its
 * arguments into a HashMap under the keys the server expects, turns it into a JSON string with
 * JsonUtil and hands the path, the body, the reply type and the caller's ApiCallback to ApiClient;
 * results reach the caller only through that callback. Every call goes through ApiClient.requestIM
 * except searchClass, which uses ApiClient.requestService. Adding and removing group members are
 * the only calls that build request objects, which serialize themselves, instead of a map.
 */
package com.valrinia.intelligenceschool.module.communication.api;

import com.valrinia.intelligenceschool.entity.AddGroupMemberRequest;
import com.valrinia.intelligenceschool.entity.BannedUserListResponse;
import com.valrinia.intelligenceschool.entity.DeleteGroupMemberRequest;
import com.valrinia.intelligenceschool.entity.SearchClassResponse;
import com.valrinia.intelligenceschool.entity.UserIdResponse;
import com.valrinia.intelligenceschool.entity.rongyun.ApplyMessageResponse;
import com.valrinia.intelligenceschool.entity.rongyun.FriendListResponse;
import com.valrinia.intelligenceschool.entity.rongyun.FriendResponse;
import com.valrinia.intelligenceschool.entity.rongyun.GroupInfoResponse;
import com.valrinia.intelligenceschool.entity.rongyun.GroupListResponse;
import com.valrinia.intelligenceschool.entity.rongyun.RongYunTokenResponse;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.ApiClient;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.util.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no fields, so its methods share no state and can be called in any order; any ordering
 * between calls is up to the caller.
 */
public class CommunicationApi {

    /**
     * 获取融云Token
     *
     * @param name        用户名称
     * @param portraitUri 用户头像地址
     * @param userType    用户类型
     * @param callback
     */
    public void getRongYunToken(String name, String portraitUri, String userType, ApiCallback callback) {
        // All three values go in as given; the reply type is RongYunTokenResponse.
        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("portraitUri", portraitUri);
        map.put("userType", userType);
        ApiClient.requestIM("/user/getToken", JsonUtil.toJson(map), RongYunTokenResponse.class, callback);
    }

    /**
     * 获取好友列表信息
     *
     * @param callback
     */
    public void getFriends(ApiCallback callback) {
        // There are no parameters, but an empty map is still serialized so this request carries a
        // JSON body like the others.
        Map<String, Object> map = new HashMap<>();
        ApiClient.requestIM("/user/friends", JsonUtil.toJson(map), FriendListResponse.class, callback);
    }

    /**
     * 获取用户群组信息
     *
     * @param callback
     */
    public void getGroups(ApiCallback callback) {
        Map<String, Object> map = new HashMap<>();
        // Like getFriends, sends an empty map; the reply type is GroupListResponse.
        ApiClient.requestIM("/group/list", JsonUtil.toJson(map), GroupListResponse.class, callback);
    }

    /**
     * 获取群组成员列表信息
     *
     * @param groupId  群组编号
     * @param callback
     */
    public void getGroupMembers(String groupId, ApiCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("groupId", groupId);
        // Members use the same FriendListResponse reply type as getFriends.
        ApiClient.requestIM("/group/member", JsonUtil.toJson(map), FriendListResponse.class, callback);
    }

    /**
     * 获取群组信息
     *
     * @param groupId  群组编号
     * @param callback
     */
    public void getGroupInfo(String groupId, ApiCallback callback) {
        Map<String, Object> map = new HashMap<>();
        // getGroupInfo and getGroupMembers send the same groupId-only body to different paths and
        // expect different reply types.
        map.put("groupId", groupId);
        ApiClient.requestIM("/group/info", JsonUtil.toJson(map), GroupInfoResponse.class, callback);
    }

    /**
     * 删除群组成员
     *
     * @param ids
     * @param names
     * @param curGroupId
     * @param curUserName
     * @param callback
     */
    public void removeGroupMembers(List<String> ids, List<String> names, String curGroupId, String curUserName, ApiCallback callback) {
        // The id and name lists go to the request object in the order given, and it builds its own
        // JSON through toJsonString instead of JsonUtil.
        DeleteGroupMemberRequest request = new DeleteGroupMemberRequest(ids, names, curGroupId, curUserName);
        ApiClient.requestIM("/group/remove", request.toJsonString(), CommonResponse.class, callback);
    }

    /**
     * 添加群组成员
     *
     * @param ids
     * @param names
     * @param curGroupId
     * @param curUserName
     * @param callback
     */
    public void addGroupMembers(List<String> ids, List<String> names, String curGroupId, String curUserName, ApiCallback callback) {
        // Same body shape as removeGroupMembers, sent to the join path instead of the remove path.
        AddGroupMemberRequest request = new AddGroupMemberRequest(ids, names, curGroupId, curUserName);
        ApiClient.requestIM("/group/join", request.toJsonString(), CommonResponse.class, callback);
    }

    /**
     * 更新群组信息
     *
     * @param groupId     群组id
     * @param introd      群组简介
     * @param portraitUri 群组头像地址
     * @param callback
     */
    public void updateGroupInfo(String groupId, String introd, String portraitUri, ApiCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("groupId", groupId);
        // The introd parameter is sent under the key "introduce"; only the key appears in the
        // body.
        map.put("introduce", introd);
        map.put("portraitUri", portraitUri);
        ApiClient.requestIM("/group/info/update", JsonUtil.toJson(map), CommonResponse.class, callback);
    }

    /**
     * 获取用户编码信息
     *
     * @param userId
     * @param callback
     */
    public void encodeUserId(String userId, ApiCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        // encodeUserId and registerUserIdEncode send the same body and both expect a
        // UserIdResponse; only the path differs.
        ApiClient.requestIM("/backstage/id/encode", JsonUtil.toJson(map), UserIdResponse.class, callback);
    }

    /**
     * 注册用户编码信息
     *
     * @param userId
     * @param callback
     */
    public void registerUserIdEncode(String userId, ApiCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        ApiClient.requestIM("/backstage/id/encode/register", JsonUtil.toJson(map), UserIdResponse.class, callback);
    }

    /**
     * 查询用户信息
     *
     * @param userId
     * @param callback
     */
    public void getUserInfo(String userId, ApiCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        // Sends only the userId; the reply type is FriendResponse, not a list type.
        ApiClient.requestIM("/user/info", JsonUtil.toJson(map), FriendResponse.class, callback);
    }

    /**
     * 发送好友申请信息
     * @param content
     * @param userId
     * @param callback
     */
    public void requestFriendJoin(String content, String userId, ApiCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("content", content);
        map.put("userId", userId);
        ApiClient.requestIM("/message/friend/join_apply", JsonUtil.toJson(map), CommonResponse.class, callback);
    }

    /**
     * 获取申请消息列表
     * @param callback
     */
    public void getApplyList(ApiCallback callback) {
        Map<String, Object> map = new HashMap<>();
        // Takes no filter, paging or type argument; it sends an empty map and expects the whole
        // list as an ApplyMessageResponse.
        ApiClient.requestIM("/message/apply/list", JsonUtil.toJson(map), ApplyMessageResponse.class, callback);
    }

    /**
     * 删除好友信息
     * @param id
     * @param callback
     */
    public void deleteFriend(String id, ApiCallback callback) {
        Map<String, Object> map = new HashMap<>();
        // The id parameter is sent under the key "friendUid".
        map.put("friendUid", id);
        ApiClient.requestIM("/friend/delete", JsonUtil.toJson(map), CommonResponse.class, callback);
    }

    /**
     * 响应好友申请
     * @param id
     * @param opt
     * @param callback
     */
    public void respondFriendApply(String id, String opt, ApiCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        // respondFriendApply and respondGroupApply build the same id and "opration" body, with the
        // key spelled exactly as shown; opt is passed through without any check of its value.
        map.put("opration", opt);
        ApiClient.requestIM("/message/friend/response", JsonUtil.toJson(map), CommonResponse.class, callback);
    }

    /**
     * 响应群组申请
     * @param id
     * @param opt
     * @param callback
     */
    public void respondGroupApply(String id, String opt, ApiCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("opration", opt);
        ApiClient.requestIM("/message/group/response", JsonUtil.toJson(map), CommonResponse.class, callback);
    }

    /**
     * 班级查询
     * @param keyword
     * @param pageNum
     * @param pageSize
     * @param callback
     */
    public void searchClass(String keyword, String pageNum, String pageSize, ApiCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("keyword", keyword);
        map.put("pageNum", pageNum);
        map.put("pageSize", pageSize);
        // pageNum and pageSize go into the map as Strings, so the body carries whatever text the
        // caller passes rather than numbers checked here.
        ApiClient.requestService("/school/searchClass", JsonUtil.toJson(map), SearchClassResponse.class, callback);
    }

    /**
     * 申请加入群组
     * @param content
     * @param groudId
     * @param callback
     */
    public void requestGroupJoin(String content, String groudId, ApiCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("content", content);
        // The groudId parameter is sent under the key "groupId".
        map.put("groupId", groudId);
        ApiClient.requestIM("/message/group/join_apply", JsonUtil.toJson(map), CommonResponse.class, callback);
    }

    /**
     * 退出群组
     * @param groudId
     * @param callback
     */
    public void quitGroup(String groudId, ApiCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("groupId", groudId);
        ApiClient.requestIM("/group/quit", JsonUtil.toJson(map), CommonResponse.class, callback);
    }

    /**
     * 获取群组被禁言的用户列表
     * @param groudId
     * @param callback
     */
    public void getGagList(String groudId, ApiCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("groupId", groudId);
        // The list comes back as a BannedUserListResponse; gagUser and removeGag each send a
        // userId and groupId pair for one user in a group.
        ApiClient.requestIM("/group/gag/list", JsonUtil.toJson(map), BannedUserListResponse.class, callback);
    }

    /**
     * 禁言用户
     * @param userId
     * @param groudId
     * @param minute
     * @param callback
     */
    public void gagUser(String userId, String groudId, String minute, ApiCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("groupId", groudId);
        // minute is a String passed through as given, with no range or number check here.
        map.put("minute", minute);
        ApiClient.requestIM("/group/gag/save", JsonUtil.toJson(map), CommonResponse.class, callback);
    }

    /**
     * 解除用户禁言
     * @param userId
     * @param groudId
     * @param callback
     */
    public void removeGag(String userId, String groudId, ApiCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("groupId", groudId);
        // Sends the same user and group pair as gagUser, without a minute value.
        ApiClient.requestIM("/group/gag/remove", JsonUtil.toJson(map), CommonResponse.class, callback);
    }

}
