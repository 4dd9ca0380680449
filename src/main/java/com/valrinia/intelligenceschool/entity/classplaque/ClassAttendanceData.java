/*
 * Plain holder with all six fields as Strings, including the begin and end times.
 */
package com.valrinia.intelligenceschool.entity.classplaque;

public class ClassAttendanceData {
    public String id;
    public String classId;
    public String beginTime;
    public String endTime;
    public String type;
    public String timeCode;
}
