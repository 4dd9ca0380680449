/*
 * Sits between the friend-circle screen and FriendNewsApi: each public method issues one API call
 * with an anonymous ApiCallback and, on success, reports the outcome to the FriendNewsView given
 * at construction. Loaded posts are converted from server FriendNewsData into display
 * FriendNewsItem objects, with nested comments, likers and photo URLs mapped by the helper
 * methods. Delete, like, unlike and comment actions first require an initialized UserSession and
 * otherwise return without doing anything. These write calls ignore errors, so the view changes
 * only after a successful response.
 */
package com.valrinia.intelligenceschool.module.friendnews.presenter;

import android.text.TextUtils;

import com.valrinia.intelligenceschool.entity.CommentIdData;
import com.valrinia.intelligenceschool.entity.CommentIdResponse;
import com.valrinia.intelligenceschool.entity.FriendNewsData;
import com.valrinia.intelligenceschool.entity.FriendNewsListResponse;
import com.valrinia.intelligenceschool.entity.LoginUser;
import com.valrinia.intelligenceschool.entity.friendnews.CommentConfig;
import com.valrinia.intelligenceschool.entity.friendnews.CommentItem;
import com.valrinia.intelligenceschool.entity.friendnews.FavortItem;
import com.valrinia.intelligenceschool.entity.friendnews.FriendNewsItem;
import com.valrinia.intelligenceschool.module.friendnews.api.FriendNewsApi;
import com.valrinia.intelligenceschool.mvp.contract.friendnews.FriendNewsContract;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.session.UserSession;

import java.util.ArrayList;
import java.util.List;

public class FriendNewsPresenter {
    private static int pageIndex;
    private FriendNewsContract.FriendNewsView view;
    public FriendNewsPresenter(FriendNewsContract.FriendNewsView view) {
        this.view = view;
    }

    /**
     * 加载朋友圈
     *
     */
    public void loadFriendNews(String pageNum, String pageSize, final int pageIndex) {
        // items is filled inside the callback; pageIndex is only echoed back to the view with the
        // list, and this parameter shadows the static field of the same name.
        final List<FriendNewsItem> items = new ArrayList<>();
        FriendNewsApi api = new FriendNewsApi();
        api.listFriendNews(pageNum, pageSize, new ApiCallback() {
            @Override
            public void onSuccess(Object resultObject) {
                FriendNewsListResponse result = (FriendNewsListResponse) resultObject;
                // A response without a data list notifies the view of nothing, while an empty list
                // still reaches onNewsListLoaded as an empty page.
                if( result.data != null) {
                    List<FriendNewsData> data = result.data;
                    if( data != null) {
                        for(FriendNewsData itemData : data) {
                            items.add(toFriendNewsItem(itemData));
                        }
                    }

                    if( view != null) {
                        view.onNewsListLoaded(pageIndex, items);
                    }
                }
            }

            @Override
            public void onError(Integer errorCode, String errorMessage) {
                // Load failures, unlike the write actions below, are forwarded to the view.
                if( view != null) {
                    view.onRequestError(errorCode, errorMessage, 6);
                }
            }
        });
    }

    public void deleteFriendNews(final int position, final String id) {
        // Without an initialized session the request is never sent and the view is not notified.
        if( !UserSession.getInstance().isInitialized()) {
            return;
        }

        FriendNewsApi api = new FriendNewsApi();
        api.deleteFriendNews(id, new ApiCallback() {
            @Override
            public void onSuccess(Object resultObject) {
                CommonResponse result = (CommonResponse) resultObject;
                if( result != null) {
                    // position and id are the values captured when the call was made; if the list
                    // changed in the meantime, the view still receives the original position.
                    view.onNewsDeleted(position, id);
                }
            }

            @Override
            public void onError(Integer errorCode, String errorMessage) {

            }
        });
    }

    /**
     * 取消点赞朋友圈
     * @param feedId
     * @param position
     */
    public void cancelLike(final String feedId, final int position) {
        if( !UserSession.getInstance().isInitialized()) {
            return;
        }

        FriendNewsApi api = new FriendNewsApi();
        api.cancelLike(feedId, new ApiCallback() {
            @Override
            public void onSuccess(Object resultObject) {
                CommonResponse result = (CommonResponse) resultObject;
                if( result != null) {
                    view.onUnlikeSuccess(feedId, position);
                }
            }

            @Override
            public void onError(Integer errorCode, String errorMessage) {

            }
        });
    }

    /**
     * 点赞朋友圈
     * @param feedId
     * @param position
     */
    public void like( final String feedId, final int position) {
        if( !UserSession.getInstance().isInitialized()) {
            return;
        }

        FriendNewsApi api = new FriendNewsApi();
        api.like(feedId, new ApiCallback() {
            @Override
            public void onSuccess(Object resultObject) {
                CommonResponse result = (CommonResponse) resultObject;
                if( result != null) {
                    view.onLikeSuccess(feedId, position);
                }
            }

            @Override
            public void onError(Integer errorCode, String errorMessage) {

            }
        });
    }

    /**
     * 提交评论
     *
     * @param feedId
     * @param contentStr
     * @param config
     */
    public void sendComment(final String feedId, final String contentStr, final CommentConfig config) {
        if (config == null) {
            return;
        }
        if( !UserSession.getInstance().isInitialized()) {
            return;
        }
        // The comment is built locally before the request so that, on success, it can be shown
        // without reloading the post; only its id comes from the server.
        final CommentItem commentItem = new CommentItem();
        commentItem.setContent(contentStr);

        LoginUser loginUser = UserSession.getInstance().getLoginUser();

        // The author copy keeps only the session user's userId and nickName.
        commentItem.setUser(new LoginUser(loginUser.userId, loginUser.nickName));
        // A plain comment sends toUserId "0"; a reply sends the target's account, while the
        // displayed reply user is built from the target's userId and realName.
        String toUserId = "0";
        if (config.commentType == CommentConfig.Type.REPLY) {
            commentItem.setToReplyUser(new LoginUser(config.replyUser.userId, config.replyUser.realName));
            toUserId = config.replyUser.account;
        }

        FriendNewsApi api = new FriendNewsApi();
        api.submitComment(feedId, commentItem.getContent(), toUserId, new ApiCallback() {
            @Override
            public void onSuccess(Object resultObject) {
                CommentIdResponse result = (CommentIdResponse) resultObject;
                if( result != null) {
                    CommentIdData data = result.data;
                    // The server-assigned id is set before the item reaches the view, so a later
                    // deleteComment on it has an id to send.
                    commentItem.setId(data.id);
                    // config.circlePosition identifies which post the new comment is attached to.
                    view.onCommentAdded(config.circlePosition, commentItem);
                }
            }

            @Override
            public void onError(Integer errorCode, String errorMessage) {

            }
        });
    }

    public void deleteComment(final int commentPosition, final String commentId) {
        if( !UserSession.getInstance().isInitialized()) {
            return;
        }

        FriendNewsApi api = new FriendNewsApi();
        api.deleteComment(commentId, new ApiCallback() {
            @Override
            public void onSuccess(Object resultObject) {
                CommonResponse result = (CommonResponse) resultObject;
                if( result != null) {
                    view.onCommentDeleted(commentPosition, commentId);
                }
            }

            @Override
            public void onError(Integer errorCode, String errorMessage) {

            }
        });
    }

    /**
     * 显示评论框
     *
     * @param config
     */
    public void showCommentBox(CommentConfig config) {
        if( view != null) {
            view.showCommentBox(0, config);
        }
    }

    /**
     * Maps one server post into a FriendNewsItem, replacing null comment and liker lists with
     * empty lists.
     */
    private FriendNewsItem toFriendNewsItem(FriendNewsData data) {
        FriendNewsItem item = new FriendNewsItem();

        item.setId(data.id);

        item.setUser(new LoginUser(data.userId, data.nickName, data.userName, data.headPhoto));
        item.setContent(data.content);
        item.setCreateTime(data.createTime);
        // This server count is overwritten further down by the size of likeUsers.
        item.setLikeCount(data.likeCount);
        item.setLikeFlag(data.likeFlag);
        item.setReadCount(data.readCount);

        // 评论列表
        List<CommentItem> listComment = new ArrayList<>();
        if( data.comments != null) {
            for(FriendNewsData.Comment itemComment : data.comments) {
                listComment.add(toCommentItem(itemComment));
            }

        }
        item.setComments(listComment);

        // 点赞列表
        List<FavortItem> listFavor = new ArrayList<>();
        if( data.likeUsers != null) {
            for(FriendNewsData.LikeUser itemLike : data.likeUsers) {
                FavortItem favortItem = new FavortItem();
                // A liker entry reuses the userId as its id, and only userId and userName go into
                // LoginUser, with the other two arguments empty strings.
                favortItem.setId(itemLike.userId);
                favortItem.setUser(new LoginUser(itemLike.userId, itemLike.userName, "", ""));

                listFavor.add(favortItem);
            }
        }
        item.setFavorters(listFavor);
        if( data.likeUsers != null) {// 点赞次数
            // Example: three likeUsers give "3" and a null list gives "0", whatever likeCount the
            // server sent.
            item.setLikeCount("" + data.likeUsers.size());
        } else {
            item.setLikeCount("0");
        }

        item.setType("2");

        // 照片URL
        item.setPhotos(toPhotoUrls(data.photos));

        // 是否可以删除
        item.setCanDelete(data.canDelete);
        return item;
    }

    /**
     * Keeps only each photo's thumbPhoto URL; a null photo list yields an empty list.
     */
    private List<String> toPhotoUrls(ArrayList<FriendNewsData.Photo> photos) {
        List<String> urls = new ArrayList<>();

        if( photos != null) {
            for(FriendNewsData.Photo photo : photos) {
                urls.add(photo.thumbPhoto);
            }
        }
        return urls;
    }

    public CommentItem toCommentItem(FriendNewsData.Comment comment) {
        CommentItem commentItem = new CommentItem();

        commentItem.setId(comment.id);
        commentItem.setContent(comment.comment);

        commentItem.setUser(new LoginUser(comment.userId, comment.userName));

        // A null or empty toUserId marks a top-level comment, so no reply user is set.
        if( TextUtils.isEmpty(comment.toUserId)) {
            return commentItem;
        }

        commentItem.setToReplyUser(new LoginUser(comment.toUserId, comment.toUserName));

        return commentItem;
    }
}
