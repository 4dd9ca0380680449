/*
 * Renders a post's comments as stacked TextViews. setDatas rebuilds every row from the list. Each
 * row builds a spannable string whose user names are coloured by appendName. Each row's click
 * handler holds that row's index and reads the listener field at click time, so
 * setOnItemClickListener works whether it is called before or after setDatas.
 */
package com.valrinia.intelligenceschool.widget.friendnews;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrinia.intelligenceschool.entity.LoginUser;
import com.valrinia.intelligenceschool.entity.friendnews.CommentItem;

import java.util.List;

/**
 * 班级圈条目下的评论列表，每条评论是一个直接子 View：
 * "评论人: 内容"，回复时为 "评论人 回复 被回复人: 内容"，点击第 i 条回调 onCommentClick(i)。
 */
public class CommentListView extends LinearLayout {

    /**
     * An opaque ARGB colour applied only to the user-name spans.
     */
    private static final int NAME_COLOR = 0xFF576B95;

    private CommentClickListener listener;

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(CommentClickListener listener) {
        this.listener = listener;
    }

    public void setDatas(List<CommentItem> comments) {
        // Old rows are cleared first so that repeated calls don't stack rows; a null list leaves
        // the view empty.
        removeAllViews();
        if (comments == null) {
            return;
        }
        for (int i = 0; i < comments.size(); i++) {
            addView(createItemView(comments.get(i), i));
        }
    }

    private View createItemView(CommentItem comment, final int position) {
        TextView textView = new TextView(getContext());
        textView.setTextSize(14);
        textView.setTextColor(0xFF333333);
        // Padding values are raw pixels, not dp.
        textView.setPadding(0, 4, 0, 4);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        appendName(builder, comment.getUser());
        // With a reply target the row reads "A 回复 B: text"; without one it reads "A: text".
        if (comment.getToReplyUser() != null) {
            builder.append(" 回复 ");
            appendName(builder, comment.getToReplyUser());
        }
        builder.append(": ");
        // A null content still produces the name and separator, for example "A: ".
        builder.append(comment.getContent() == null ? "" : comment.getContent());
        textView.setText(builder);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the row is clicked, not when the row is built.
                if (listener != null) {
                    listener.onCommentClick(position);
                }
            }
        });
        return textView;
    }

    private void appendName(SpannableStringBuilder builder, LoginUser user) {
        // A null user or a null realName both yield an empty name.
        String name = user == null || user.realName == null ? "" : user.realName;
        // The start is taken before appending, so the span covers only the name. For example, if
        // the builder holds "A 回复 " (length 5), appending "B" spans 5..6.
        int start = builder.length();
        builder.append(name);
        builder.setSpan(new ForegroundColorSpan(NAME_COLOR), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public interface CommentClickListener {
        void onCommentClick(int position);
    }
}
