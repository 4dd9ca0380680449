/*
 * Fixes ListResponse's type parameter to CourseInfo for course id and name lists.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.ListResponse;

public class CourseInfoListResponse extends ListResponse<CourseInfo> {
    public CourseInfoListResponse() {
    }
}
