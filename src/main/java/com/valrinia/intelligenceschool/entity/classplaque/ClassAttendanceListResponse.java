/*
 * Concrete ListResponse subclass that fixes its element type to ClassAttendanceData.
 */
package com.valrinia.intelligenceschool.entity.classplaque;

import com.valrinia.intelligenceschool.net.entity.ListResponse;

public class ClassAttendanceListResponse extends ListResponse<ClassAttendanceData> {
}
