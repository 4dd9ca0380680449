/*
 * Holds one homework list item: title, course, publisher, summary, read and check counts, status
 * and attachments.
 */
package com.valrinia.intelligenceschool.entity;

import java.util.ArrayList;

public class HomeWork {

    /**
     * Counts and flags are Strings, so any arithmetic or numeric comparison needs parsing first.
     */
    public String totalCount;
    public String checkCount;
    public String readCount;
    public String readFlag;
    public String id;
    public String title;
    public String course;
    public String publishUserName;
    public String summary;
    public String schoolName;
    public String gradeClassName;
    public String createTime;
    public String status;
    public ArrayList<AttachmentData> attachmentList;


    public String notCheckCount;
    public String checkFlag;
    public String subject;
    public String thumbPhoto;

}
