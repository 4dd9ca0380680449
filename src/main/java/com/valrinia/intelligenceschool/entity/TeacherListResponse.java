/*
 * Concrete ListResponse whose item type, TeacherData, is kept in the generic superclass.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.ListResponse;

public class TeacherListResponse extends ListResponse<TeacherData> {
}
