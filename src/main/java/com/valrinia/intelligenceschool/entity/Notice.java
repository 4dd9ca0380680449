/*
 * Holds one notice: identity, publisher, title, body, summary, read state, type, signing details
 * and attachments. It is Serializable.
 */
package com.valrinia.intelligenceschool.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Notice implements Serializable {

    public String noticeId;
    public String publicOrg;
    public String title;
    public String content;
    public String readFlag;
    public String summary;
    public String createTime;
    public String type;
    public String publishUserName;
    public String publishUserId;
    /**
     * An int, so an unset sign flag reads 0.
     */
    public int isSign;
    public String signTime;
    public String signPath;
    public ArrayList<AttachmentData> attachmentList;

    /**
     * Sets eight descriptive fields only. publishUserName, publishUserId, signTime, signPath and
     * attachmentList stay null, and isSign stays 0.
     */
    public Notice(String noticeId, String publicOrg, String title, String
                                 content, String
            readFlag, String summary, String
            createTime, String type) {
        this.noticeId = noticeId;
        this.publicOrg = publicOrg;
        this.title = title;
        this.content = content;
        this.readFlag = readFlag;
        this.summary = summary;
        this.createTime = createTime;
        this.type = type;

    }

}
