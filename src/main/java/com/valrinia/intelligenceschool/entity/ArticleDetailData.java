/*
 * Full article record with content, publishing organisation and creator id; clickCount and
 * createTime stay strings.
 */
package com.valrinia.intelligenceschool.entity;

public class ArticleDetailData {
    public String id;
    public String photo;
    public String title;
    public String content;
    public String publishOrg;
    public String clickCount;
    public String createTime;
    public String createUserId;
}
