/*
 * Wraps the friend-circle backend endpoints. Each method packs its arguments into a JSON string,
 * either from a key/value map via JsonUtil or from a request object, and hands it to
 * ApiClient.requestService with an endpoint path and the response class expected back. Results
 * arrive only through the supplied ApiCallback. Instances hold no fields, so callers create one
 * per request.
 */
package com.valrinia.intelligenceschool.module.friendnews.api;

import com.valrinia.intelligenceschool.entity.ClassInfoResponse;
import com.valrinia.intelligenceschool.entity.CommentIdResponse;
import com.valrinia.intelligenceschool.entity.FriendNewsListResponse;
import com.valrinia.intelligenceschool.entity.PublishFriendNewsRequest;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.ApiClient;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 亲友圈API
 */

public class FriendNewsApi {

	/**
	 * 加载朋友圈
	 * @param pageNum
	 * @param pageSize
	 * @param apiCallback
	 */
	public void listFriendNews(String pageNum, String pageSize, ApiCallback apiCallback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageNum", pageNum);
		// Page number and size are sent as the strings given; no range or format check happens
		// here.
		params.put("pageSize", pageSize);

		String paramsJson = JsonUtil.toJson(params);

		String apiPath = "/friendNews/list";
		// The presenter casts the callback result to FriendNewsListResponse, so the class passed
		// here must match that cast.
		ApiClient.requestService(apiPath, paramsJson, FriendNewsListResponse.class, apiCallback);
	}

	/**
	 * 年级/班级信息
	 * @param apiCallback
	 */
	public void loadGradeClasses(ApiCallback apiCallback) {
		String apiPath;
		// The map stays empty; the endpoint choice below depends only on the session user.
		HashMap params = new HashMap<String, Object>();

		// A logged-in userType of 200 selects the child grade/class endpoint, and every other
		// value selects the teacher one; this assumes the session already holds a login user.
		if( UserSession.getInstance().getLoginUser().userType == 200) {
			apiPath = "/school/getChildGradeClass";
		} else {
			apiPath = "/school/getTeacherGradeClass";
		}
		String paramsJson = JsonUtil.toJson(params);

		ApiClient.requestService(apiPath, paramsJson, ClassInfoResponse.class, apiCallback);
	}

	/**
	 * 提交朋友圈内容
	 * 
	 * @param content
	 * @param classIds
	 * @param imageUrls
	 * @param apiCallback
	 */
	public void submitPost(String content, ArrayList<Integer> classIds, ArrayList<String> imageUrls, ApiCallback apiCallback) {
		// Unlike the map-based calls, the body comes from the request object's own toJsonString,
		// carrying content, target class ids and image URLs.
		PublishFriendNewsRequest ent = new PublishFriendNewsRequest(content, classIds,imageUrls);

		String paramsJson = ent.toJsonString();

		String apiPath = "/friendNews/submitPost";
		ApiClient.requestService(apiPath, paramsJson, CommonResponse.class, apiCallback);
	}

	/**
	 * 提交朋友圈评论
	 * @param id
	 * @param comment
	 * @param toUserId
	 * @param apiCallback
	 */
	public void submitComment(String id, String comment, String toUserId, ApiCallback apiCallback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("comment", comment);
		// toUserId is passed through as given: the presenter sends "0" for a top-level comment and
		// the target's account for a reply.
		params.put("toUserId", toUserId);

		String paramsJson = JsonUtil.toJson(params);

		String apiPath = "/friendNews/submitComment";
		// CommentIdResponse carries the id the server gave the new comment, which the presenter
		// copies into its locally built item.
		ApiClient.requestService(apiPath, paramsJson, CommentIdResponse.class, apiCallback);
	}

	/**
	 * 删除朋友圈评论
	 * @param id
	 * @param apiCallback
	 */
	public void deleteComment(String id, ApiCallback apiCallback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);

		String paramsJson = JsonUtil.toJson(params);

		String apiPath = "/friendNews/deleteComment";
		ApiClient.requestService(apiPath, paramsJson, CommonResponse.class, apiCallback);
	}

	/**
	 * 点赞朋友圈
	 * @param id
	 * @param apiCallback
	 */
	public void like(String id, ApiCallback apiCallback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);

		String paramsJson = JsonUtil.toJson(params);

		String apiPath = "/friendNews/submitLike";
		// Liking and cancelling a like differ only in endpoint path; both send just the post id.
		ApiClient.requestService(apiPath, paramsJson, CommonResponse.class, apiCallback);
	}

	/**
	 * 取消点赞朋友圈
	 * @param id
	 * @param apiCallback
	 */
	public void cancelLike(String id, ApiCallback apiCallback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);

		String paramsJson = JsonUtil.toJson(params);

		String apiPath = "/friendNews/submitLikeCancel";
		ApiClient.requestService(apiPath, paramsJson, CommonResponse.class, apiCallback);
	}

	/**
	 * 删除朋友圈
	 * @param id
	 * @param apiCallback
	 */
	public void deleteFriendNews(String id, ApiCallback apiCallback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);

		String paramsJson = JsonUtil.toJson(params);

		String apiPath = "/friendNews/delete";
		ApiClient.requestService(apiPath, paramsJson, CommonResponse.class, apiCallback);
	}

}
