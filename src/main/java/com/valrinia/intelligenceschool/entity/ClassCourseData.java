/*
 * Schools with their classes, plus a separate course list.
 */
package com.valrinia.intelligenceschool.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassCourseData implements Serializable {
    public ArrayList<School> schools;
    public ArrayList<Course> courses;

    /**
     * Inner, not static: each School instance needs an enclosing ClassCourseData.
     */
    public class School implements Serializable {
        public String schoolId;
        public String schoolName;
        public ArrayList<ClassInfo> classList;
    }

    /**
     * Static and distinct from the top-level ClassInfo; inside this class, the name ClassInfo
     * refers to this nested type.
     */
    public static class ClassInfo implements Serializable {
        public String classId;
        public String className;
        public String year;
        public String gradeName;
    }

    /**
     * Inner like School, so each Course is tied to an enclosing instance.
     */
    public class Course implements Serializable {
        public String id;
        public String name;
    }
}
