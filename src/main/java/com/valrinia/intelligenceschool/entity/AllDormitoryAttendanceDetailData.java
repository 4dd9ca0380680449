/*
 * Student attendance rows for all dormitories, with totals of students in and out.
 */
package com.valrinia.intelligenceschool.entity;

import java.util.ArrayList;

public class AllDormitoryAttendanceDetailData {
    public ArrayList<DormitoryStudentData> dataList;
    public int inTotalCount;
    public int outTotalCount;
}
