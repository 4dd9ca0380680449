/*
 * Full teacher profile: college, introduction, name, photo, course, summary and age. Every field
 * is a String, age included.
 */
package com.valrinia.intelligenceschool.entity;

public class TeacherDetailData {
    /** 大学 */
    public String college;
    /** 简介 */
    public String introduction;
    /** 老师名字 */
    public String userName;
    /** 老师照片 */
    public String officialPhoto;
    /** 擅长科目 */
    public String course;
    /** 摘要 */
    public String summary;
    /** 年龄 */
    public String teacherAge;

}
