/*
 * One class with its school, grade name, grade and year, all held as strings.
 */
package com.valrinia.intelligenceschool.entity;

import java.io.Serializable;

public class ClassInfo implements Serializable {
    public String classId;
    public String className;
    public String schoolName;
    public String gradeName;
    public String grade;
    public String year;
}
