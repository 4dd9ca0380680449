/*
 * Fixes ListResponse's type parameter to ArticleData for article summary lists.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.ListResponse;

public class ArticleListResponse extends ListResponse<ArticleData> {
    public ArticleListResponse() {
    }
}
