/*
 * Describes where a comment being typed goes: the indexes of the post and the comment in their
 * lists, whether it targets the post or a comment, and whom it answers.
 */
package com.valrinia.intelligenceschool.entity.friendnews;

import com.valrinia.intelligenceschool.entity.LoginUser;

/**
 * 正在编写的评论：所属动态、被回复的评论及被回复的人
 */
public class CommentConfig {

    public enum Type {
        //评论动态
        PUBLIC,
        //回复评论
        REPLY
    }

    //动态在列表中的位置
    public int circlePosition;
    //被回复的评论在评论列表中的位置
    public int commentPosition;
    public Type commentType;
    public LoginUser replyUser;
}
