/*
 * Plain holder of an id, a class id and content text, all Strings.
 */
package com.valrinia.intelligenceschool.entity.classplaque;

public class ClassMaximData {
    public String id;
    public String classId;
    public String content;
}
