/*
 * One student's dormitory attendance row; isIn is an int flag, not a boolean.
 */
package com.valrinia.intelligenceschool.entity;

public class DormitoryStudentData {
    public String userId;
    public String userName;
    public String headPhoto;
    public String gradeClassName;
    public String dormitoryName;
    public int isIn;
    public String date;
}
