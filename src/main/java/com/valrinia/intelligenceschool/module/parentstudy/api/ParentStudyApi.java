/*
 * Wraps three article requests. Each one builds a parameter map, turns it into JSON with JsonUtil
 * and posts it to its path through ApiClient, passing the response class to parse into and the
 * callback to notify.
 */
package com.valrinia.intelligenceschool.module.parentstudy.api;

import com.valrinia.intelligenceschool.entity.ArticleDetailResponse;
import com.valrinia.intelligenceschool.entity.ArticleListResponse;
import com.valrinia.intelligenceschool.entity.TitleColumnListResponse;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.ApiClient;
import com.valrinia.intelligenceschool.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 智慧家长（文章）相关接口
 */
public class ParentStudyApi {

    /**
     * 查询文章栏目
     */
    public void getTitleColumns(ApiCallback callback) {
        // The column list takes no filters, yet an empty map is still serialized and sent.
        Map<String, Object> params = new HashMap<>();

        ApiClient.requestService("/learning/columnList", JsonUtil.toJson(params), TitleColumnListResponse.class, callback);
    }

    /**
     * 分页查询某个栏目的文章，栏目"0"为全部
     */
    public void getArticleList(String pageNum, String pageSize, String columnId, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // Paging values are sent as strings, exactly as given.
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        params.put("columnId", columnId);

        ApiClient.requestService("/learning/articleList", JsonUtil.toJson(params), ArticleListResponse.class, callback);
    }

    /**
     * 查询文章详情
     */
    public void getArticleDetail(String articleId, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // The detail request carries only the article id.
        params.put("articleId", articleId);

        ApiClient.requestService("/learning/articleDetail", JsonUtil.toJson(params), ArticleDetailResponse.class, callback);
    }
}
