/*
 * Collects homework publishing fields through one constructor and turns them into a JSON string
 * with Gson.
 */
package com.valrinia.intelligenceschool.entity;

import com.google.gson.Gson;

import java.util.ArrayList;

public class PublishHomeworkRequest {
    public String classId;
    public String content;
    public String courseId;
    public ArrayList<String> photos;
    public ArrayList<AttachmentData> attachmentList;
    public String schoolId;
    public String title;
    public String id;

    /**
     * Every argument is stored as given, with lists kept by reference. Changes to the caller's
     * lists made before toJsonString runs therefore show up in the JSON.
     */
    public PublishHomeworkRequest(String classId, String content, String courseId,
                                  ArrayList<String> photos,
                                  ArrayList<AttachmentData> attachmentList,
                                  String schoolId, String title,
                                     String id) {
        this.classId = classId;
        this.content = content;
        this.courseId = courseId;
        this.photos = photos;
        this.attachmentList = attachmentList;
        this.schoolId = schoolId;
        this.title = title;
        this.id = id;
    }

    /**
     * A default Gson writes the public fields by name and leaves out any that are null, such as an
     * id that was passed as null.
     */
    public String toJsonString(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
