/*
 * Holds the full detail of one homework: its text, course, class and school ids, attachments,
 * photos, and each user's read and check state. It is Serializable, so it can be written as a
 * whole.
 */
package com.valrinia.intelligenceschool.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeWorkDetailData implements Serializable{

    public String id;
    public String checkFlag;
    public String title;
    public String content;
    public String course;
    public String publishUserName;
    public String schoolName;
    public String status;
    public String createTime;
    public String readFlag;
    public String checkTime;
    public String classId;
    public String courseId;
    public String schoolId;


    public ArrayList<AttachmentData> attachmentList;
    public ArrayList<Photo> photos;
    public ArrayList<CheckInfo> checkInfos;

    /**
     * Photo and CheckInfo are non-static inner classes. Each instance keeps a reference to its
     * enclosing HomeWorkDetailData, so serializing one also writes that enclosing object.
     */
    public class Photo implements Serializable{
        public String id;
        public String photo;
        public String thumbPhoto;


    }

    public class CheckInfo implements Serializable{
        public String userName;
        public String headPhoto;
        public String readFlag;
        public String checkFlag;
        public String updateTime;
        public String userId;


    }
}
