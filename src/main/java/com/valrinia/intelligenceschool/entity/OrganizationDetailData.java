package com.valrinia.intelligenceschool.entity;

import java.util.List;

/**
 * favorite is a String, so compare it with "0" and "1" as text, not as ints.
 */
public class OrganizationDetailData {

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
    /** 地址 */
    public String address;
    /** 电话 */
    public String phone;
    /** 简介 */
    public String introduction;
    /** 校训 */
    public String motto;
    /** 是否收藏  0  未收藏 1 收藏*/
    public String favorite;
    /** 机构资源列表 */
    public List<SchoolResource> schoolResourcesList;

}
