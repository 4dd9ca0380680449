/*
 * Wraps four backend requests for the camera feature. Each method builds a JSON body, then passes
 * it to ApiClient along with the response class to parse and the caller's callback. Camera calls
 * go through requestVideo and the school list goes through requestService. None of the methods
 * keep state, so a fresh instance can be used for each call.
 */
package com.valrinia.intelligenceschool.module.video.biz;

import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.entity.VideoChildData;
import com.valrinia.intelligenceschool.entity.VideoListRequest;
import com.valrinia.intelligenceschool.entity.VideoListResponse;
import com.valrinia.intelligenceschool.entity.VideoSchoolInfoListResponse;
import com.valrinia.intelligenceschool.entity.VideoVisibleResponse;
import com.valrinia.intelligenceschool.net.ApiClient;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 视频相关功能业务类
 */
public class VideoBiz {

    /**
     * 获取摄像头列表
     */
    public void getCameraList(String schoolId, ArrayList<VideoChildData> childDatas, ApiCallback callback) {
        // 当前登录用户类型
        String parentId = "" + UserSession.getInstance().getLoginUser().userType;
        // VideoListRequest builds the JSON body from the school id, that type string and the child
        // list.
        VideoListRequest request = new VideoListRequest(schoolId, parentId, childDatas);

        ApiClient.requestVideo("/camera/app/view", request.toJsonString(),
                VideoListResponse.class, callback);
    }

    /**
     * 获取可查看摄像头的学校列表
     */
    public void getCameraSchoolList(ApiCallback callback) {
        // The body is an empty map, so the request carries no parameters of its own.
        ApiClient.requestService("/school/cameraSchoolList", JsonUtil.toJson(new HashMap<String, Object>()),
                VideoSchoolInfoListResponse.class, callback);
    }

    /**
     * 检查摄像头是否可见
     */
    public void checkIsVisible(String id, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // The camera id is sent under the key "id".
        params.put("id", id);
        ApiClient.requestVideo("/camera/app/isVisible", JsonUtil.toJson(params),
                VideoVisibleResponse.class, callback);
    }

    /**
     * 发送心跳接口
     */
    public void sendHeartbeat(String serverId, String cameraId, String schoolId, ApiCallback callback) {
        // LiveActivity calls this on every heartbeatGap-th tick of its one-second timer, passing
        // the ids it read from its launch intent.
        Map<String, Object> params = new HashMap<>();
        params.put("serverId", serverId);
        params.put("cameraId", cameraId);
        params.put("schoolId", schoolId);
        ApiClient.requestVideo("/camera/heartbeat", JsonUtil.toJson(params),
                CommonResponse.class, callback);
    }
}
