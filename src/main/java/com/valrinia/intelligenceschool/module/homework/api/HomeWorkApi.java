/*
 * Wraps the homework server calls. Each method builds a small JSON body, posts it to a fixed path
 * through ApiClient, and names the response class ApiClient should parse into before calling back.
 * Nothing is returned or cached here; results and failures arrive only through the ApiCallback.
 * Paging values travel as strings, and calls without arguments still serialize an empty map as
 * their body.
 */
package com.valrinia.intelligenceschool.module.homework.api;

import com.valrinia.intelligenceschool.entity.AttachmentData;
import com.valrinia.intelligenceschool.entity.ClassCourseDataResponse;
import com.valrinia.intelligenceschool.entity.HomeWorkDetailRespone;
import com.valrinia.intelligenceschool.entity.HomeWorkListResponse;
import com.valrinia.intelligenceschool.entity.PublishHomeworkRequest;
import com.valrinia.intelligenceschool.entity.emall.StringResponse;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.ApiClient;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomeWorkApi {
    /**
     * 获取作业或通知列表
     */
    public void getHomeWorkList(String pageNum, String pageSize, ApiCallback callback) {
        // The body is {"pageNum": ..., "pageSize": ...}, with the values exactly as passed, for
        // example "1" and "20".
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("pageNum", pageNum);
        param.put("pageSize", pageSize);
        ApiClient.post("/homework/list",
            JsonUtil.toJson(param), HomeWorkListResponse.class, callback);
    }

    /**
     * 搜索作业或通知
     */
    public void searchHomeWork(String pageNum, String pageSize, ApiCallback callback) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("pageNum", pageNum);
        param.put("pageSize", pageSize);
        // Takes only paging values and sends the same body shape as getHomeWorkList, to the find
        // path.
        ApiClient.post("/homework/find",
                JsonUtil.toJson(param), HomeWorkListResponse.class, callback);
    }

    /**
     * 获取作业或者通知详情
     */
    public void getHomeWorkDetail(String id, ApiCallback callback) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", id);
        ApiClient.post("/homework/detail",
                JsonUtil.toJson(param), HomeWorkDetailRespone.class, callback);
    }

    /**
     * 获取用户班级
     */
    public void getClassCourse(ApiCallback callback) {
        // An empty map is serialized as the body, and the reply is parsed as
        // ClassCourseDataResponse.
        ApiClient.post("/homework/getClassCourse",
                JsonUtil.toJson(new HashMap<String, Object>()), ClassCourseDataResponse.class, callback);
    }

    /**
     * 发布作业
     * @param title         作业或通知标题
     * @param gradeClassId  班级id
     * @param courseId      科目id
     * @param content       正文
     * @param photos        图片地址
     * @param attachments   附件信息
     * @param endTime       截止时间
     * @param remark        作业备注
     * @param callback      网络请求结果回调
     */
    public void submitHomework(String title, String gradeClassId, String courseId,
                               String content,
                               ArrayList<String> photos, ArrayList<AttachmentData> attachments,
                               String endTime, String remark, ApiCallback callback) {
        // The request constructor takes content last, unlike this method's parameter order. Keep
        // the positions aligned when changing either signature.
        PublishHomeworkRequest request = new PublishHomeworkRequest(title, gradeClassId, courseId, photos,
                attachments, endTime, remark, content);
        ApiClient.post("/homework/submitPost",
                request.toJsonString(), CommonResponse.class, callback);
    }

    /**
     * 获取七牛云服务的上传token
     */
    public void getUploadToken(ApiCallback callback) {
        // Sent through postForToken instead of post, and the reply is parsed as StringResponse.
        ApiClient.postForToken("/qiniu/uploadToken",
                JsonUtil.toJson(new HashMap<String, Object>()), StringResponse.class, callback);
    }

    /**
     * 完成作业或通知的检查
     * @param id        作业id
     * @param callback  网络请求结果回调
     */
    public void checkHomework(String id, ApiCallback callback) {
        // The check and delete calls share this body shape, {"id": id}, and both parse
        // CommonResponse.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", id);
        ApiClient.post("/homework/check",
                JsonUtil.toJson(param), CommonResponse.class, callback);
    }

    /**
     * 删除作业或者通知
     */
    public void deleteHomework(String id, ApiCallback callback) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", id);
        ApiClient.post("/homework/delete",
                JsonUtil.toJson(param), CommonResponse.class, callback);
    }

    /**
     * 获取家长们未读的通知或作业的数量
     */
    public void getUnreadCount(ApiCallback callback) {
        // Parsed as StringResponse, so the count arrives as a string for the caller to convert.
        ApiClient.post("/homework/getUnreadCount",
                JsonUtil.toJson(new HashMap<String, Object>()), StringResponse.class, callback);
    }
}
