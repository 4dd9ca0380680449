/*
 * Concrete EntityResponse whose type argument, TeacherDetailData, is kept in the generic
 * superclass.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.EntityResponse;

public class TeacherDetailResponse extends EntityResponse<TeacherDetailData> {
}
