/*
 * Fixes EntityResponse's type parameter to CourseDetailData for a single course's details.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.EntityResponse;

public class CourseDetailResponse extends EntityResponse<CourseDetailData> {
    public CourseDetailResponse() {
    }
}
