/*
 * Plain holder for a class notice; every field is a String, the timestamps included, plus an
 * optional list of AttachmentData.
 */
package com.valrinia.intelligenceschool.entity.classplaque;

import com.valrinia.intelligenceschool.entity.AttachmentData;

import java.util.ArrayList;

public class ClassNoticeData {
    /**
     * The identifier here is noticeId, not id as in the other classplaque holders.
     */
    public String noticeId;
    public String status;
    public String createTime;
    public String publishUserId;
    public String updateTime;
    public String content;
    public String type;
    public String editUserId;
    public String publishOrg;
    public String summary;
    public String expireTime;
    public String title;
    public String publishUserName;

    //可能会有的附件
    public ArrayList<AttachmentData> attachmentList;
}
