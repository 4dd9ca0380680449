/*
 * Serializable holder of class id, class name, school name and grade name.
 */
package com.valrinia.intelligenceschool.entity.classplaque;

import java.io.Serializable;

public class HeadTeacherData implements Serializable {
    public String classId;
    public String className;
    public String schoolName;
    public String gradeName;
}
