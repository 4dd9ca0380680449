/*
 * Declares the callbacks through which the friend-news presenter hands results back to the screen:
 * loaded lists, request errors, and the outcome of deleting a post, liking or unliking it, and
 * adding or removing a comment.
 */
package com.valrinia.intelligenceschool.mvp.contract.friendnews;

import com.valrinia.intelligenceschool.entity.friendnews.CommentConfig;
import com.valrinia.intelligenceschool.entity.friendnews.CommentItem;
import com.valrinia.intelligenceschool.entity.friendnews.FriendNewsItem;

import java.util.List;

/**
 * 班级圈契约：FriendNewsPresenter 通过 FriendNewsView 把结果交给界面
 */
public interface FriendNewsContract {

    interface FriendNewsView {

        /**
         * requestType is passed back unchanged, and onRequestError receives it too, so the view
         * can tell which load a result or failure belongs to.
         */
        void onNewsListLoaded(int requestType, List<FriendNewsItem> data);

        void onRequestError(int code, String msg, int requestType);

        void onNewsDeleted(int position, String newsId);

        void onLikeSuccess(String newsId, int position);

        void onUnlikeSuccess(String newsId, int position);

        void onCommentAdded(int position, CommentItem comment);

        void onCommentDeleted(int position, String commentId);

        void showCommentBox(int visibility, CommentConfig config);
    }
}
