/*
 * One dormitory with its students; unlike DormitoryData, its counts are held as strings rather
 * than ints.
 */
package com.valrinia.intelligenceschool.entity;

import java.util.ArrayList;

public class DormitoryAttendanceDetailData {
    public String id;
    public String name;
    public String count;
    public String inCount;
    public String outCount;
    public ArrayList<DormitoryStudentData> userList;
}
