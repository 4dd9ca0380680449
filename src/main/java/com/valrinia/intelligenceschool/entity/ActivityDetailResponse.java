/*
 * Fixes EntityResponse's type parameter to ActivityDetailData for a single activity's details.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.EntityResponse;

public class ActivityDetailResponse extends EntityResponse<ActivityDetailData> {
    public ActivityDetailResponse() {
    }
}
