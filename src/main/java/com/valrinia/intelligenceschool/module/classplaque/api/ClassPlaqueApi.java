/*
 * Builds the request bodies for the class plaque endpoints and hands each one to
 * ApiClient.requestClassPlaque, together with the response class the callback should receive. Most
 * methods put their arguments into a HashMap and serialize it with JsonUtil, while the notice save
 * and the batch resource save serialize a request object through its own toJsonString. The class
 * holds no fields, so calls do not affect one another, and since every method returns void,
 * results and errors reach the caller only through the supplied ApiCallback.
 */
package com.valrinia.intelligenceschool.module.classplaque.api;

import com.valrinia.intelligenceschool.entity.AttachmentData;
import com.valrinia.intelligenceschool.entity.PublishNoticeRequest;
import com.valrinia.intelligenceschool.entity.classplaque.ClassAttendanceListResponse;
import com.valrinia.intelligenceschool.entity.classplaque.ClassMaximResponse;
import com.valrinia.intelligenceschool.entity.classplaque.ClassNoticeListDataResponse;
import com.valrinia.intelligenceschool.entity.classplaque.ClassResourceData;
import com.valrinia.intelligenceschool.entity.classplaque.ClassResourceListResponse;
import com.valrinia.intelligenceschool.entity.classplaque.HeadTeacherListResponse;
import com.valrinia.intelligenceschool.entity.classplaque.SaveClassResourceRequest;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.ApiClient;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ClassPlaqueApi {

    /**
     * The parameter map stays empty, so the request carries no classId or paging values, and the
     * reply is typed as HeadTeacherListResponse.
     */
    public void loadTeacherClasses(ApiCallback dataCallback) {
        Map<String, Object> paramMap = new HashMap<>();
        String paramJson = JsonUtil.toJson(paramMap);
        ApiClient.requestClassPlaque("/class/teacherClassList",
                paramJson, HeadTeacherListResponse.class, dataCallback);
    }


    /**
     * 班级公告编辑、提交
     */
    public void saveClassNotice(String noticeId, String classId, String noticeTitle,
                                String noticeContent, String receiver,
                                ArrayList<AttachmentData> noticeFileList, int reedStatus,
                                String beginTime, String endTime, String shareOpinion, ApiCallback dataCallback) {
        // Arguments are passed to the PublishNoticeRequest constructor in the same order they
        // arrive, so a change to either signature must keep the two aligned. The reply is only a
        // CommonResponse, so the callback learns success or failure but gets no notice data back.
        ApiClient.requestClassPlaque("/notice/classNoticeSave",
                new PublishNoticeRequest(noticeId, classId, noticeTitle, noticeContent, receiver, noticeFileList,
                        reedStatus, beginTime, endTime, shareOpinion).toJsonString(), CommonResponse.class, dataCallback);
    }

    /**
     * 班级公告列表
     */
    public void loadClassNotices(String classId, String mPageIndex, String mPageSize, ApiCallback dataCallback) {
        // Page index and size travel as strings under the keys pageNum and pageSize, so callers
        // are responsible for formatting them.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("classId", classId);
        paramMap.put("pageNum", mPageIndex);
        paramMap.put("pageSize", mPageSize);
        String paramJson = JsonUtil.toJson(paramMap);
        ApiClient.requestClassPlaque("/notice/classNoticeList",
                paramJson, ClassNoticeListDataResponse.class, dataCallback);
    }

    /**
     * 班级座右铭明细
     */
    public void loadClassMaxim(String classId, ApiCallback dataCallback) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("classId", classId);
        String paramJson = JsonUtil.toJson(paramMap);
        ApiClient.requestClassPlaque("/classMotto/detail",
                paramJson, ClassMaximResponse.class, dataCallback);
    }

    /**
     * 班级座右铭保存
     */
    public void saveClassMaxim(String id, String classId, String content, ApiCallback dataCallback) {
        // The maxim screen passes the id it loaded, which is still null when the load returned no
        // motto, so the same endpoint serves both first creation and later edits.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("id", id);
        paramMap.put("classId", classId);
        paramMap.put("content", content);
        String paramJson = JsonUtil.toJson(paramMap);
        ApiClient.requestClassPlaque("/classMotto/save",
                paramJson, CommonResponse.class, dataCallback);
    }

    /**
     * 班级考勤时间
     */
    public void loadAttendanceTimes(String classId, ApiCallback dataCallback) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("classId", classId);
        String paramJson = JsonUtil.toJson(paramMap);
        ApiClient.requestClassPlaque("/classAttendanceTime/list",
                paramJson, ClassAttendanceListResponse.class, dataCallback);
    }

    /**
     * 班级考勤时间保存
     */
    public void saveAttendanceTime(String id, String classId, String beginTime, String endTime, String type, String timeCode, ApiCallback dataCallback) {
        // The attendance screen sends type "1" for an entry slot and "0" for a leave slot, and
        // passes back the timeCode of the loaded record unchanged.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("id", id);
        paramMap.put("classId", classId);
        paramMap.put("beginTime", beginTime);
        paramMap.put("endTime", endTime);
        paramMap.put("type", type);
        paramMap.put("timeCode", timeCode);
        String paramJson = JsonUtil.toJson(paramMap);
        ApiClient.requestClassPlaque("/classAttendanceTime/save",
                paramJson, CommonResponse.class, dataCallback);
    }

    /**
     * The type argument is sent as-is alongside classId to filter the list, and the reply is
     * parsed as ClassResourceListResponse.
     */
    public void loadClassResources(String classId, String type, ApiCallback dataCallback) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("classId", classId);
        paramMap.put("type", type);
        String paramJson = JsonUtil.toJson(paramMap);
        ApiClient.requestClassPlaque("/classResources/list",
                paramJson, ClassResourceListResponse.class, dataCallback);

    }

    /**
     * 批量添加、移除资源
     */
    public void batchSaveClassResources(ArrayList<ClassResourceData> addList,
                                        ArrayList<String> delIdList, ApiCallback dataCallback) {
        // Both lists are assigned straight into one request object, so additions and removals go
        // to the server in a single call.
        SaveClassResourceRequest request = new SaveClassResourceRequest();
        request.addList = addList;
        request.delIdList = delIdList;
        ApiClient.requestClassPlaque("/classResources/batch",
                request.toJsonString(), CommonResponse.class, dataCallback);
    }

    /**
     * 新增、修改单个资源
     */
    public void saveClassResource(ClassResourceData data, ApiCallback dataCallback) {
        // Six fields are read directly from data before anything is sent, so a null data throws a
        // NullPointerException here and no request is made.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("id", data.id);
        paramMap.put("classId", data.classId);
        paramMap.put("url", data.url);
        paramMap.put("thumbUrl", data.thumbUrl);
        paramMap.put("type", data.type);
        paramMap.put("introduction", data.introduction);
        String paramJson = JsonUtil.toJson(paramMap);
        ApiClient.requestClassPlaque("/classResources/save",
                paramJson, CommonResponse.class, dataCallback);
    }
}
