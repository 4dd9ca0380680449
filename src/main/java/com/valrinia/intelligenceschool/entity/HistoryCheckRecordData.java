/*
 * Plain holder for one health check-in record: a person's temperature, symptom, note, time, status
 * and school placement, all kept as text.
 */
package com.valrinia.intelligenceschool.entity;

import java.util.ArrayList;

public class HistoryCheckRecordData {

    /** 记录id */
    public String recordId;
    /** 体温 */
    public String celsius;
    /** 症状 */
    public String diseaseName;
    /** 注释 */
    public String description;
    /** 打卡时间 */
    public String createTime;
    /** 头像 */
    public String headPhoto;
    /** 姓名 */
    public String userName;
    /** 用户id */
    public String userId;
    /** 学校名称 */
    public String schoolName;
    /** 年级 */
    public String gradeName;
    /** 班级 */
    public String className;
    /** 状态 */
    public String status;

    /**
     * Stays null unless assigned, so readers must handle a missing list as well as an empty one.
     */
    public ArrayList<String> imageList;

}
