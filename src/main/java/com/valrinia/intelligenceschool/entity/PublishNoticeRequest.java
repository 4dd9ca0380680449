/*
 * Carries the fields for publishing a notice and turns them into JSON with Gson.
 */
package com.valrinia.intelligenceschool.entity;

import com.google.gson.Gson;

import java.util.ArrayList;

public class PublishNoticeRequest {

    public String noticeId;

    public String classId;

    public String title;

    public String summary;

    public String content;

    public ArrayList<AttachmentData> attachmentList;

    public int isSign;

    public String expireTime;

    public String type;

    public String status;

    /**
     * Arguments are stored as given, with the list kept by reference. noticeId comes before
     * classId and both are Strings, so call sites must keep this order.
     */
    public PublishNoticeRequest(String noticeId,String classId, String title, String summary, String content,
                                ArrayList<AttachmentData> attachmentList, int isSign,
                                String expireTime,String type,String status) {
        this.noticeId=noticeId;
        this.classId = classId;
        this.title = title;
        this.summary = summary;
        this.content = content;
        this.attachmentList=attachmentList;
        this.isSign=isSign;
        this.expireTime = expireTime;
        this.type = type;
        this.status = status;

    }

    /**
     * A default Gson skips null fields but always writes isSign, because a primitive int is never
     * null.
     */
    public String toJsonString(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }


}
