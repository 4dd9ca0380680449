/*
 * One like on a post: the like record's id and the user who gave it, both set through setters
 * after default construction.
 */
package com.valrinia.intelligenceschool.entity.friendnews;

import com.valrinia.intelligenceschool.entity.LoginUser;

/**
 * 动态的一个点赞
 */
public class FavortItem {

    private String id;
    private LoginUser user;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LoginUser getUser() {
        return user;
    }

    public void setUser(LoginUser user) {
        this.user = user;
    }
}
