/*
 * Dormitory attendance summary: dormitory count, student totals in and out, and one row per
 * dormitory.
 */
package com.valrinia.intelligenceschool.entity;

import java.util.ArrayList;

public class DormitoryAttendanceData {
    public int dormitoryCount;
    public int totalCount;
    public int inTotalCount;
    public int outTotalCount;
    public ArrayList<DormitoryData> dormitoryList;
}
