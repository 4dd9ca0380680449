/*
 * Full course record with class and course introductions, schooltime, phone, photo, price and
 * registration status; Serializable so it can be serialized whole.
 */
package com.valrinia.intelligenceschool.entity;

import java.io.Serializable;

public class CourseDetailData implements Serializable {
    public String id;
    public String courseName;
    public String classIntroduction;
    public String courseIntroduction;
    public String price;
    public String schooltime;
    public String phone;
    public String photo;

    public String registerStatus;
}
