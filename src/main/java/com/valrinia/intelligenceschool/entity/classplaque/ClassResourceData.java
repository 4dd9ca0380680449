/*
 * Resource record also sent in SaveClassResourceRequest.addList; every field is a String.
 */
package com.valrinia.intelligenceschool.entity.classplaque;

public class ClassResourceData {
    public String url;
    public String id;
    public String thumbUrl;
    public String classId;
    public String introduction;
    public String type;
}
