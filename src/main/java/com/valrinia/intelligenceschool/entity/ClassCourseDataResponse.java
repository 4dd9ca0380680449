/*
 * Fixes EntityResponse's type parameter to ClassCourseData for school, class and course responses.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.EntityResponse;

public class ClassCourseDataResponse extends EntityResponse<ClassCourseData> {
    public ClassCourseDataResponse() {
    }
}
