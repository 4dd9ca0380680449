/*
 * Groups the location-based requests for cities, organizations, courses and activities, plus
 * following and unfollowing schools. Every method builds a fresh map, serializes it with JsonUtil
 * and passes the path, body and expected response class to ApiClient.requestService, which reports
 * to the given callback; nothing is kept between calls. Methods that only change state, such as
 * follow, unfollow, apply and cancel, parse the reply as CommonResponse.
 */
package com.valrinia.intelligenceschool.module.roundlocation.api;

import com.valrinia.intelligenceschool.entity.ActivityDetailResponse;
import com.valrinia.intelligenceschool.entity.ActivityListResponse;
import com.valrinia.intelligenceschool.entity.ActivityTypeListResponse;
import com.valrinia.intelligenceschool.entity.CityDataResponse;
import com.valrinia.intelligenceschool.entity.CourseInfoListResponse;
import com.valrinia.intelligenceschool.entity.OrganizationDetailResponse;
import com.valrinia.intelligenceschool.entity.OrganizationListResponse;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.ApiClient;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 周边教育：城市、机构、活动及关注学校的接口
 */
public class RoundLocationApi {

    /**
     * 按城市名称查询城市
     *
     * @param cityName 城市名称（定位得到）
     */
    public void queryCity(String cityName, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("cityName", cityName);
        ApiClient.requestService("/city/query", JsonUtil.toJson(params), CityDataResponse.class, callback);
    }

    /**
     * 获取机构列表
     */
    public void getOrganizationList(String courseId, String cityCode, String pageNum, String pageSize, ApiCallback callback) {
        // All four filters go into one map as strings; paging values are not converted to numbers.
        Map<String, Object> params = new HashMap<>();
        params.put("courseId", courseId);
        params.put("cityCode", cityCode);
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        ApiClient.requestService("/organization/list", JsonUtil.toJson(params), OrganizationListResponse.class, callback);
    }

    /**
     * 获取机构详情
     *
     * @param schoolId 机构（学校）id
     */
    public void getOrganizationDetail(String schoolId, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // Sent under the key "id", not "schoolId", and the follow and unfollow calls below use the
        // same key.
        params.put("id", schoolId);
        ApiClient.requestService("/organization/detail", JsonUtil.toJson(params), OrganizationDetailResponse.class, callback);
    }

    /**
     * 关注学校
     */
    public void addFavoriteSchool(String schoolId, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", schoolId);
        // Follow and unfollow differ only in their path, and both carry just the school id.
        ApiClient.requestService("/school/addFavoriteSchool", JsonUtil.toJson(params), CommonResponse.class, callback);
    }

    /**
     * 取消关注学校
     */
    public void removeFavoriteSchool(String schoolId, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", schoolId);
        ApiClient.requestService("/school/removeFavoriteSchool", JsonUtil.toJson(params), CommonResponse.class, callback);
    }

    /**
     * 获取课程分类（机构筛选条件）
     */
    public void getCourseInfoList(ApiCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // The course list takes no parameters, yet an empty map is still serialized and sent as
        // the body.
        ApiClient.requestService("/organization/courseList", JsonUtil.toJson(params), CourseInfoListResponse.class, callback);
    }

    /**
     * 获取活动类型
     */
    public void getActivityTypeList(ApiCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // Follows the same empty-body pattern as the course list.
        ApiClient.requestService("/activity/typeList", JsonUtil.toJson(params), ActivityTypeListResponse.class, callback);
    }

    /**
     * 获取活动列表
     */
    public void getActivityList(String pageNum, String pageSize, String cityCode, String typeId, ApiCallback callback) {
        // Page values and both filters are put in one map as strings, in the same style as the
        // organization list.
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        params.put("cityCode", cityCode);
        params.put("typeId", typeId);
        ApiClient.requestService("/activity/list", JsonUtil.toJson(params), ActivityListResponse.class, callback);
    }

    /**
     * 获取活动详情
     */
    public void getActivityDetail(String activityId, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // Detail, apply and cancel all send the activity id under the key "id".
        params.put("id", activityId);
        ApiClient.requestService("/activity/detail", JsonUtil.toJson(params), ActivityDetailResponse.class, callback);
    }

    /**
     * 报名活动
     */
    public void applyActivity(String activityId, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", activityId);
        // Apply and cancel differ only in their path, and their reply is parsed as CommonResponse,
        // not as an activity type.
        ApiClient.requestService("/activity/apply", JsonUtil.toJson(params), CommonResponse.class, callback);
    }

    /**
     * 取消活动报名
     */
    public void cancelActivity(String activityId, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", activityId);
        ApiClient.requestService("/activity/cancel", JsonUtil.toJson(params), CommonResponse.class, callback);
    }
}
