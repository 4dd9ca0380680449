/*
 * Sends the notice requests: each method puts its arguments into a map, turns it into JSON with
 * JsonUtil, and hands ApiClient a path, that body and the expected response class. Nothing is
 * returned or stored. Results and errors reach the caller only through the given ApiCallback.
 */
package com.valrinia.intelligenceschool.module.announcement.api;

import com.valrinia.intelligenceschool.entity.NoticeDetailResponse;
import com.valrinia.intelligenceschool.entity.NoticeListResponse;
import com.valrinia.intelligenceschool.entity.NoticeSignResponse;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.ApiClient;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 通知公告相关接口
 */
public class AnnouncementApi {
    /**
     * 通知公告列表
     *
     * @param pageNum 当前页数
     */
    public void getNoticeList(String pageNum, String pageSize, ApiCallback callback) {
        // Page number and size are sent as strings, exactly as passed; AnnouncementActivity always
        // asks for pages of 10.
        Map<String, Object> map = new HashMap<>();
        map.put("pageNum", pageNum);
        map.put("pageSize", pageSize);
        ApiClient.requestService("/notice/list", JsonUtil.toJson(map), NoticeListResponse.class, callback);
    }


    /**
     * 获取通知公告详情
     *
     * @param noticeId 通知公告ID
     */
    public void getNoticeDetail(String noticeId, ApiCallback callback) {
        Map<String, Object> map = new HashMap<>();
        // The detail request names its key id, while delete, sign and statistics send the same
        // value under noticeId.
        map.put("id", noticeId);
        ApiClient.requestService("/notice/detail", JsonUtil.toJson(map), NoticeDetailResponse.class, callback);
    }

    /**
     * 删除通知公告
     *
     * @param noticeId 通知公告ID
     */
    public void deleteNotice(String noticeId, ApiCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("noticeId", noticeId);
        // List and detail go through requestService; delete, signing and sign statistics go
        // through requestClassPlaque.
        ApiClient.requestClassPlaque("/notice/delete", JsonUtil.toJson(map), CommonResponse.class, callback);
    }
    /**
     * 签名
     * @param noticeId 通知公告ID
     * @param signPath  签名路径
     */
    public void signNotice(String noticeId, String signPath, ApiCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("noticeId", noticeId);
        map.put("signPath", signPath);
        ApiClient.requestClassPlaque("/notice/noticeSignSave", JsonUtil.toJson(map), CommonResponse.class, callback);
    }
    /**
     * 签名统计
     */
    public void getSignStatistics(String noticeId, ApiCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("noticeId", noticeId);
        ApiClient.requestClassPlaque("/notice/noticeSignStatistics", JsonUtil.toJson(map), NoticeSignResponse.class, callback);
    }
}
