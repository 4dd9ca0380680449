/*
 * Base holder for one post row. The constructor first lets the subclass inflate a body for its
 * view type into the layout's ViewStub. It then looks up the parts every post shares: author,
 * text, time, comment list, likers, like count, like and delete icons, and the comment button.
 * Subclasses supply only inflateBody.
 */
package com.valrinia.intelligenceschool.module.friendnews.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.widget.friendnews.CommentListView;
import com.valrinia.intelligenceschool.widget.friendnews.ExpandTextView;
import com.valrinia.intelligenceschool.widget.friendnews.PraiseListView;

public abstract class FriendNewsViewHolder extends RecyclerView.ViewHolder {

    public ImageView avatar;

    public TextView nameText;

    public ExpandTextView contentText;

    public TextView timeText;

    public Button commentButton;

    public CommentListView commentList;

    public PraiseListView praiseList;


    public TextView praiseNum;

    public ImageView praiseIcon;

    public int viewType;

    public ImageView deleteIcon;
    public FriendNewsViewHolder(View view, int viewType) {
        super(view);
        this.viewType = viewType;

        // inflateBody runs from this constructor, before any subclass field initializer or
        // constructor body. An override can rely only on its arguments and must not expect
        // subclass state to be set up yet.
        ViewStub bodyViewStub = (ViewStub) view.findViewById(R.id.viewStub);
        inflateBody(viewType, bodyViewStub);

        avatar = (ImageView) view.findViewById(R.id.civItemAvater);
        nameText = (TextView) view.findViewById(R.id.tvItemName);
        contentText = (ExpandTextView) view.findViewById(R.id.elvContent);
        timeText = (TextView) view.findViewById(R.id.tvItemTime);

        commentList = (CommentListView) view.findViewById(R.id.commentList);

        praiseList=(PraiseListView) view.findViewById(R.id.praiseListView);
        praiseNum = (TextView) view.findViewById(R.id.tvPraiseNum);
        praiseIcon = (ImageView) view.findViewById(R.id.ivPraise);

        deleteIcon = (ImageView) view.findViewById(R.id.ivDelete);

        commentButton = (Button) view.findViewById(R.id.btnComment);
    }

    public abstract void inflateBody(int viewType, ViewStub viewStub);
}
