/*
 * Wraps the server requests of the personal section. Each method puts its arguments into a map,
 * turns the map into JSON with JsonUtil, and passes the path, that JSON, the expected response
 * class and the given ApiCallback to ApiClient.requestService. The class holds no state, so one
 * instance can serve any number of calls.
 */
package com.valrinia.intelligenceschool.module.mine.api;

import com.valrinia.intelligenceschool.entity.ActivityListResponse;
import com.valrinia.intelligenceschool.entity.CommentIdResponse;
import com.valrinia.intelligenceschool.entity.CourseListResponse;
import com.valrinia.intelligenceschool.entity.SchoolInfoListResponse;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.ApiClient;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class MineApi {

    /**
     * Sends an empty parameter map, so the request carries the JSON of an empty object and no
     * arguments.
     */
    public void fetchFavoriteSchools(final ApiCallback callback) {
        Map<String, Object> param = new HashMap<>();
        String jsonParam = JsonUtil.toJson(param);
        ApiClient.requestService("/school/getFavoriteSchool", jsonParam, SchoolInfoListResponse.class, callback);
    }

    /**
     * Paging values go out as strings, not numbers: page "1" and size "10" are sent as
     * "pageNum":"1" and "pageSize":"10". status is sent under registerStatus.
     */
    public void fetchEnrollmentCourses(String status, String page, String size, final ApiCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("registerStatus", status);
        param.put("pageNum", page);
        param.put("pageSize", size);
        String jsonParam = JsonUtil.toJson(param);
        ApiClient.requestService("/userCenter/enrollmentCourseList", jsonParam, CourseListResponse.class, callback);
    }

    public void fetchActivities(String page, String size, final ApiCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("pageNum", page);
        param.put("pageSize", size);
        String jsonParam = JsonUtil.toJson(param);
        ApiClient.requestService("/userCenter/activityList", jsonParam, ActivityListResponse.class, callback);
    }

    /**
     * type, schoolId and content are put into the map exactly as given, with no checks here.
     */
    public void submitFeedback(String type, String schoolId, String content, final ApiCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("type", type);
        param.put("schoolId", schoolId);
        param.put("content", content);
        String jsonParam = JsonUtil.toJson(param);
        ApiClient.requestService("/userCenter/feedback", jsonParam, CommentIdResponse.class, callback);
    }

    /**
     * Like fetchFavoriteSchools, it sends an empty object and expects only the common response
     * type.
     */
    public void logout(final ApiCallback callback) {
        Map<String, Object> param = new HashMap<>();
        String jsonParam = JsonUtil.toJson(param);
        ApiClient.requestService("/user/logout", jsonParam, CommonResponse.class, callback);
    }

    /**
     * Results are parsed as SchoolInfoListResponse, the same type as the followed-schools list.
     */
    public void searchSchools(String keyword, final ApiCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("keyword", keyword);
        String jsonParam = JsonUtil.toJson(param);
        ApiClient.requestService("/school/search", jsonParam, SchoolInfoListResponse.class, callback);
    }
}
