/*
 * Fixes EntityResponse's type parameter to DormitoryAttendanceData, the summary across all
 * dormitories.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.EntityResponse;

public class DormitoryAttendanceResponse extends EntityResponse<DormitoryAttendanceData> {
    public DormitoryAttendanceResponse() {
    }
}
