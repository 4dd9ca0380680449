/*
 * Course id and name pair; Serializable so instances can be serialized.
 */
package com.valrinia.intelligenceschool.entity;

import java.io.Serializable;

public class CourseInfo implements Serializable {
    public String courseId;
    public String courseName;
}
