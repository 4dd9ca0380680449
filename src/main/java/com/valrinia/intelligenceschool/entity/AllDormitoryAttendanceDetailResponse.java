/*
 * Fixes EntityResponse's type parameter to AllDormitoryAttendanceDetailData, the all-dormitory
 * student list with in and out totals.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.EntityResponse;

public class AllDormitoryAttendanceDetailResponse extends EntityResponse<AllDormitoryAttendanceDetailData> {
    public AllDormitoryAttendanceDetailResponse() {
    }
}
