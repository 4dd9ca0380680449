/*
 * Fixes EntityResponse's type parameter to ArticleDetailData for a single article's details.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.EntityResponse;

public class ArticleDetailResponse extends EntityResponse<ArticleDetailData> {
    public ArticleDetailResponse() {
    }
}
