package com.valrinia.intelligenceschool.entity;

/**
 * 老师信息
 */

public class TeacherData {
    /** 老师id */
    public String id;
    /** 老师名字 */
    public String userName;
    /** 老师照片 */
    public String officialPhoto;
    /** 擅长科目 */
    public String course;
    /** 年龄 */
    public String teacherAge;
    /** 简介 */
    public String summary;
}
