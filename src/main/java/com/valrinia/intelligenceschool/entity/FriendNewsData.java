/*
 * One social post with author details, text, and counts and flags held as strings, plus its
 * photos, comments and liking users.
 */
package com.valrinia.intelligenceschool.entity;

import java.util.ArrayList;

public class FriendNewsData {
    public String id;
    public String userId;
    public String userName;
    public String headPhoto;
    public String nickName;
    public String content;
    public String realName;
    public String createTime;
    public String readCount;
    public String likeCount;
    public String likeFlag;

    public String canDelete;

    public ArrayList<Photo> photos;

    public ArrayList<Comment> comments;

    public ArrayList<LikeUser> likeUsers;

    /**
     * Inner, not static, so a Photo needs an enclosing FriendNewsData instance; Comment and
     * LikeUser below are static.
     */
    public class Photo {
        public String photo;
        public String thumbPhoto;
    }

    public static class Comment {
        public String id;
        public String userId;
        public String userName;
        /**
         * Besides its author, a comment can name a second user through toUserId and toUserName.
         */
        public String toUserId;
        public String toUserName;
        public String comment;
    }

    public static class LikeUser {
        public String userId;
        public String userName;
    }
}
