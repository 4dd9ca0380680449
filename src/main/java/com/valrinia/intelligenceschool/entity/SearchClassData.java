/*
 * One class search hit, giving the class and its school by id and by name.
 */
package com.valrinia.intelligenceschool.entity;

public class SearchClassData {
    /** 班级id */
    public String classId;
    /** 班级名称 */
    public String className;
    /** 学校id */
    public String schoolId;
    /** 学校名称 */
    public String schoolName;
}
