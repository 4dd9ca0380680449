/*
 * Identifies one class by its school, grade and class ids, each paired with its display name.
 */
package com.valrinia.intelligenceschool.entity;

public class SchoolBusClassData {

    /** 学校id */
    public String schoolId;
    /** 班级id  */
    public String classId;
    /** 年级id */
    public String gradeId;
    /** 学校名称  */
    public String schoolName;
    /** 班级名称  */
    public String className;
    /** 年级名称  */
    public String gradeName;

}
