/*
 * Plain holder for one comment. It is built with the default constructor and filled through
 * setters with an id, the text, the author and, when present, the person being answered.
 */
package com.valrinia.intelligenceschool.entity.friendnews;

import com.valrinia.intelligenceschool.entity.LoginUser;

/**
 * 动态的一条评论；toReplyUser不为空时是回复
 */
public class CommentItem {

    private String id;
    private String content;
    /**
     * Author of this comment, as opposed to toReplyUser, which is the person it answers.
     */
    private LoginUser user;
    private LoginUser toReplyUser;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public LoginUser getUser() {
        return user;
    }

    public void setUser(LoginUser user) {
        this.user = user;
    }

    public LoginUser getToReplyUser() {
        return toReplyUser;
    }

    public void setToReplyUser(LoginUser toReplyUser) {
        this.toReplyUser = toReplyUser;
    }
}
