/*
 * Fixes EntityResponse's type parameter to DormitoryAttendanceDetailData, a single dormitory with
 * its students.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.EntityResponse;

public class DormitoryAttendanceDetailResponse extends EntityResponse<DormitoryAttendanceDetailData> {
    public DormitoryAttendanceDetailResponse() {
    }
}
