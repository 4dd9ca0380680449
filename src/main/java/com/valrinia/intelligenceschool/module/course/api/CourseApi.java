/*
 * Each method sends one enrollment request. It puts a single "id" argument into a map, serializes
 * the map with JsonUtil, and calls ApiClient.requestService with the path, the body, a response
 * class and the callback. The response class decides what the reply is parsed into. Callers cast
 * the object handed to onSuccess to that class: CourseListResponse for the list,
 * CourseDetailResponse for a detail, and CommonResponse for register and cancel.
 */
package com.valrinia.intelligenceschool.module.course.api;

import com.valrinia.intelligenceschool.entity.CourseDetailResponse;
import com.valrinia.intelligenceschool.entity.CourseListResponse;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.ApiClient;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 课程相关接口
 */
public class CourseApi {

    /**
     * 查询某个学校的课程列表
     */
    public void fetchCourseList(String schoolId, ApiCallback callback) {
        Map<String, Object> args = new HashMap<>();
        // Here "id" carries the school's id; the other three calls put a course id under the same
        // key.
        args.put("id", schoolId);

        ApiClient.requestService("/school/enrollmentList", JsonUtil.toJson(args), CourseListResponse.class, callback);
    }

    /**
     * 查询课程详情
     */
    public void fetchCourseDetail(String courseId, ApiCallback callback) {
        Map<String, Object> args = new HashMap<>();
        args.put("id", courseId);

        ApiClient.requestService("/school/enrollmentDetail", JsonUtil.toJson(args), CourseDetailResponse.class, callback);
    }

    /**
     * 报名课程
     */
    public void registerCourse(String courseId, ApiCallback callback) {
        Map<String, Object> args = new HashMap<>();
        args.put("id", courseId);

        // Registration and cancellation both expect only a CommonResponse, so a successful reply
        // carries no updated course data.
        ApiClient.requestService("/school/enrollmentRegister", JsonUtil.toJson(args), CommonResponse.class, callback);
    }

    /**
     * 取消报名
     */
    public void cancelRegistration(String courseId, ApiCallback callback) {
        Map<String, Object> args = new HashMap<>();
        args.put("id", courseId);

        ApiClient.requestService("/school/enrollmentRegisterCancel", JsonUtil.toJson(args), CommonResponse.class, callback);
    }
}
