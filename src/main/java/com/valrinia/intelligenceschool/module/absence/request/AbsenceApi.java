/*
 * Wraps each absence-related server call in the same way. Every method puts its arguments into a
 * map under the server's field names, serializes the map with JsonUtil.toJson, and passes the
 * path, the JSON body, the expected response class and the caller's callback to
 * ApiClient.requestService. No method returns anything, so results reach the caller only through
 * the callback. The response class chosen for each call decides what the success object can be
 * cast to; for example, AbsenceActivity casts its result to AbsenceListResponse.
 */
package com.valrinia.intelligenceschool.module.absence.request;

import com.valrinia.intelligenceschool.entity.AbsenceDetailResponse;
import com.valrinia.intelligenceschool.entity.AbsenceListResponse;
import com.valrinia.intelligenceschool.entity.LoginUserListResponse;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.ApiClient;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @类描述: 主要负责把实体类转成json格式，然后把json格式作为参数，传到ApiClient中进行实际调用
 */
public class AbsenceApi {
  /**
   * 获取请假列表
   * @param path 请假接口地址路径
   * @param pageNum 获取第几页列表
   * @param pageSize 每页显示条目数
   * @param callback  通信结果回调接口 ，回调数据在onSucess中
   */
    public void getAbsenceList(String path, String pageNum, String pageSize, ApiCallback callback){
        //封装请求实体
        Map<String, Object> requestEntity = new HashMap<>();
        //put参数到请求实体中
        requestEntity.put("pageNum", pageNum);
        // Both paging values are sent as strings, just as the caller gives them.
        requestEntity.put("pageSize", pageSize);
        //将参数封装到request中，带着参数和接口地址，调用ApiClient中的requestService开始网络请求
        ApiClient.requestService(path, JsonUtil.toJson(requestEntity), AbsenceListResponse.class, callback);
    }

    /**
     * 获取孩子列表
     * @param callback
     */
    public void getChildren(ApiCallback callback){
        Map<String, Object> requestEntity = new HashMap<>();
        // No parameters are added, so an empty map becomes the request body.
        ApiClient.requestService("/school/findChildren", JsonUtil.toJson(requestEntity), LoginUserListResponse.class, callback);
    }

  /**
   * 获取班主任列表
   * @param classId
   * @param callback
   */
    public void getHeadTeacher(String classId, ApiCallback callback){
            Map<String, Object> requestEntity = new HashMap<>();
            // The class id is sent under the key "id".
            requestEntity.put("id", classId);
            ApiClient.requestService("/school/findHeadTeacher", JsonUtil.toJson(requestEntity), LoginUserListResponse.class, callback);
        }

    /**
     * 提交编辑好的请假单
     * @param beginTime 请假开始时间
     * @param endTime 请假结束时间
     * @param reason 请假原因
     * @param absenceType 请假类型
     * @param childId 孩子id
     * @param headTeacherId 班主任id
     * @param callback
     */
    public void saveAbsenceNote(String beginTime, String endTime, String reason, String absenceType, String childId, String headTeacherId, ApiCallback callback){
        Map<String, Object> requestEntity = new HashMap<>();
        // Several argument names differ from the wire keys: reason becomes absenceNote,
        // absenceType becomes type, childId becomes studentUserId and headTeacherId becomes
        // checkUserId.
        requestEntity.put("beginTime", beginTime);
        requestEntity.put("endTime", endTime);
        requestEntity.put("absenceNote", reason);
        requestEntity.put("type", absenceType);
        requestEntity.put("studentUserId" , childId);
        requestEntity.put("checkUserId", headTeacherId);
        // Only a CommonResponse is expected, so the callback gets no record data back.
        ApiClient.requestService("/schoolAbsenceNote/save", JsonUtil.toJson(requestEntity), CommonResponse.class, callback);
    }

  /**
   *
   * 请假详情
   * @param id
   * @param callback
   */
    public void getAbsenceDetail(String id, ApiCallback callback){
            Map<String, Object> requestEntity = new HashMap<>();
            // The absence id is sent under "id", and the reply is parsed as AbsenceDetailResponse.
            requestEntity.put("id", id);
            ApiClient.requestService("/schoolAbsenceNote/detail", JsonUtil.toJson(requestEntity), AbsenceDetailResponse.class, callback);
        }

  /**
   *
   * 更新请假状态
   * @param absenceId 请假id
   * @param status 状态字符串
   * @param checkNote 备注
   * @param callback
   */
    public void updateAbsenceStatus(String absenceId, String status, String checkNote, ApiCallback callback){
        Map<String, Object> requestEntity = new HashMap<>();
        requestEntity.put("id", absenceId);
        // The status string is sent as given; the list adapter reads these codes back as "0" to
        // "5".
        requestEntity.put("status", status);
        requestEntity.put("checkNote", checkNote);
        ApiClient.requestService("/schoolAbsenceNote/updateStatus", JsonUtil.toJson(requestEntity), CommonResponse.class, callback);
    }

}
