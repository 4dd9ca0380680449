/*
 * Extends the Rong IM conversation list adapter and reuses its row views. After the default
 * binding, discussion conversations get remind-only unread handling, and system conversations get
 * their unread icon reset and hidden.
 */
package com.valrinia.intelligenceschool.module.communication.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valrinia.intelligenceschool.R;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.model.Conversation;

public class ConversationAdapter extends ConversationListAdapter {


    public ConversationAdapter(Context context) {
        super(context);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup group) {
        // Delegates unchanged to the library's row creation.
        return super.newView(context, position, group);
    }

    @Override
    protected void bindView(View v, int position, UIConversation data) {
        // The library binding runs first so the changes below are applied on top of it.
        super.bindView(v, position, data);
        if (data != null) {
            if (data.getConversationType().equals(Conversation.ConversationType.DISCUSSION)) {
                // Discussions get the REMIND_ONLY unread type instead of the library default.
                data.setUnreadType(UIConversation.UnreadRemindType.REMIND_ONLY);
            }

            if (data.getConversationType().equals(Conversation.ConversationType.SYSTEM)) {
                // For system conversations the unread icon is reset to the count background and
                // then hidden.
                ImageView chat = (ImageView) v.findViewById(R.id.rc_unread_message_icon);
                chat.setImageResource(R.drawable.rc_unread_count_bg);
                chat.setVisibility(View.GONE);
            }
        }
    }

}
