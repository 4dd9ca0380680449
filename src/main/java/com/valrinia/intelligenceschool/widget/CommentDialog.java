/*
 * Small dialog for one comment that copies its text to the clipboard or asks the presenter to
 * delete it. The constructor wires both buttons to onClick, and every click closes the dialog
 * afterwards.
 */
package com.valrinia.intelligenceschool.widget;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.friendnews.CommentItem;
import com.valrinia.intelligenceschool.module.friendnews.presenter.FriendNewsPresenter;

/**
 * 点击自己的评论时弹出：复制评论内容，或通过 presenter 删除这条评论。
 */
public class CommentDialog extends Dialog implements View.OnClickListener {

    private FriendNewsPresenter presenter;
    private CommentItem commentItem;
    /**
     * Index of the circle post in the list. It is passed back unchanged with the comment id so the
     * presenter knows which post to update.
     */
    private int circlePosition;

    /**
     * @param circlePosition 评论所属班级圈在列表中的下标
     */
    public CommentDialog(Context context, FriendNewsPresenter presenter, CommentItem commentItem, int circlePosition) {
        super(context);
        this.presenter = presenter;
        this.commentItem = commentItem;
        this.circlePosition = circlePosition;
        // The title feature has to be requested before setContentView. The transparent window
        // background lets the layout's own shape show.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.widget_dialog_comment);
        findViewById(R.id.tvCommentCopy).setOnClickListener(this);
        findViewById(R.id.tvCommentDelete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCommentCopy:
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip label is null, so only the comment text goes onto the clipboard.
                clipboard.setPrimaryClip(ClipData.newPlainText(null, commentItem.getContent()));
                ToastHelper.showShortToast("已复制");
                break;
            case R.id.tvCommentDelete:
                // With no presenter, the delete button only closes the dialog.
                if (presenter != null) {
                    presenter.deleteComment(circlePosition, commentItem.getId());
                }
                break;
        }
        // Reached after either button, so the dialog closes whether or not the action ran.
        dismiss();
    }
}
