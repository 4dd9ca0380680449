/*
 * Builds one line of likers: a heart, then each name separated by a full-width comma. It prefers
 * nickName and falls back to realName when the nickname is empty.
 */
package com.valrinia.intelligenceschool.widget.friendnews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valrinia.intelligenceschool.entity.LoginUser;
import com.valrinia.intelligenceschool.entity.friendnews.FavortItem;

import java.util.List;

/**
 * 点赞人一行："♥ 张三，李四"。
 */
public class PraiseListView extends TextView {

    public PraiseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDatas(List<FavortItem> favorters) {
        // The heart prefix is always written, so a null or empty list shows only "♥ ".
        StringBuilder builder = new StringBuilder("\u2665 ");
        if (favorters != null) {
            for (int i = 0; i < favorters.size(); i++) {
                // The separator goes before every entry after the first, even one whose user is
                // null. For example, [A, null, B] gives "♥ A，，B".
                if (i > 0) {
                    builder.append("，");
                }
                LoginUser user = favorters.get(i).getUser();
                if (user != null) {
                    builder.append(TextUtils.isEmpty(user.nickName) ? user.realName : user.nickName);
                }
            }
        }
        setText(builder.toString());
    }
}
