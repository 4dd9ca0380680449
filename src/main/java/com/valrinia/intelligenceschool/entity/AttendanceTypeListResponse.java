/*
 * Fixes ListResponse's type parameter to AttendanceTypeData for lists of attendance zone types.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.ListResponse;

public class AttendanceTypeListResponse extends ListResponse<AttendanceTypeData> {
    public AttendanceTypeListResponse() {
    }
}
