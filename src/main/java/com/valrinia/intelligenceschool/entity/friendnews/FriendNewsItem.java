/*
 * Mutable model of one class-circle post. Author, text, photo URLs, the comment and like lists,
 * the counts and the flags are all set through setters. Counts and flags arrive as strings.
 * hasComment and hasFavort check the two lists without failing on null.
 */
package com.valrinia.intelligenceschool.entity.friendnews;

import com.valrinia.intelligenceschool.entity.LoginUser;

import java.util.List;

/**
 * 班级圈的一条动态
 */
public class FriendNewsItem {

    private String id;
    private String type;
    private String content;
    private String createTime;
    //发布人
    private LoginUser user;
    //图片URL
    private List<String> photos;
    /**
     * Either list may be null; call hasComment or hasFavort instead of calling size directly.
     */
    private List<CommentItem> comments;
    private List<FavortItem> favorters;
    /**
     * Kept as a string; parse it before any arithmetic on the count.
     */
    private String likeCount;
    //"1"：自己已点赞
    private String likeFlag;
    private String readCount;
    //"0"：不能删除
    private String canDelete;
    //点赞/取消点赞请求进行中
    private boolean requestConnect;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public LoginUser getUser() {
        return user;
    }

    public void setUser(LoginUser user) {
        this.user = user;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made through it change this
     * item.
     */
    public List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    public List<CommentItem> getComments() {
        return comments;
    }

    public void setComments(List<CommentItem> comments) {
        this.comments = comments;
    }

    public List<FavortItem> getFavorters() {
        return favorters;
    }

    public void setFavorters(List<FavortItem> favorters) {
        this.favorters = favorters;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getLikeFlag() {
        return likeFlag;
    }

    public void setLikeFlag(String likeFlag) {
        this.likeFlag = likeFlag;
    }

    public void setReadCount(String readCount) {
        this.readCount = readCount;
    }

    public String getCanDelete() {
        return canDelete;
    }

    public void setCanDelete(String canDelete) {
        this.canDelete = canDelete;
    }

    public boolean isRequestConnect() {
        return requestConnect;
    }

    public void setRequestConnect(boolean requestConnect) {
        this.requestConnect = requestConnect;
    }

    /**
     * Returns false for both a null list and an empty one, and true only when there is at least
     * one comment.
     */
    public boolean hasComment() {
        return comments != null && comments.size() > 0;
    }

    /**
     * Same rule as hasComment, applied to the likes list.
     */
    public boolean hasFavort() {
        return favorters != null && favorters.size() > 0;
    }
}
