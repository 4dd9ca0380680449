/*
 * Fixes ListResponse's type parameter to CourseData and relies on the default constructor.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.ListResponse;

public class CourseListResponse extends ListResponse<CourseData> {
}
