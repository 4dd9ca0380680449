/*
 * Article summary for lists; clickCount is held as a string, not a number.
 */
package com.valrinia.intelligenceschool.entity;

public class ArticleData {
    public String id;
    public String photo;
    public String title;
    public String summary;
    public String createTime;
    public String clickCount;
}
