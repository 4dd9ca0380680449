/*
 * One school resource: a thumbnail URL, a full image URL and a text introduction.
 */
package com.valrinia.intelligenceschool.entity;

public class SchoolResource {

    /** 图片地址 */
    public String thumbUrl;
    /** 原图地址 */
    public String url;
    /** 文字简介 */
    public String introduction;
}
