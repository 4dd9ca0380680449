/*
 * Course summary with name, summary, photo and price held as strings.
 */
package com.valrinia.intelligenceschool.entity;

public class CourseData {
    public String id;
    public String courseName;
    public String summary;
    public String price;
    public String photo;
}
