/*
 * Summary of one organisation for lists: id, cover photo, name, type, summary and city.
 */
package com.valrinia.intelligenceschool.entity;

public class OrganizationData {

    /** 机构id */
    public String schoolId;
    /** 封面 */
    public String adPhoto;
    /** 机构名称 */
    public String schoolName;
    /** 机构类型 */
    public String schoolType;
    /** 摘要 */
    public String summary;
    /** 城市 */
    public String city;

}
