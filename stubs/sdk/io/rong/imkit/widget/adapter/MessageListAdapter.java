// Stand-in for the Rong Cloud IM SDK, in-process.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the conversation screen: the sender's name (tap: portrait click) above the message,
 * drawn by the registered provider of its content class, else as its one-line text. Taps and
 * long presses go to the app's behaviour listener first, then to the provider.
 */
public class MessageListAdapter extends BaseAdapter {
    private Context context;
    private final List<UIMessage> messages = new ArrayList<UIMessage>();

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shows these messages, oldest first.
     */
    public void setMessages(List<Message> list) {
        messages.clear();
        for (Message message : list) {
            messages.add(UIMessage.obtain(message));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public UIMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return messages.get(position).getMessageId();
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(final int position, View convertView, ViewGroup parent) {
        final UIMessage uiMessage = messages.get(position);
        final Message message = uiMessage.getMessage();
        // A new row is built on every call and convertView is ignored. The SDK adapter instead
        // inflates its message item layout, with portraits, and reuses rows.
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        // 通知类消息居中显示，不带发送者
        final boolean notice = message.getObjectName() != null && message.getObjectName().endsWith("Ntf");
        // Centring comes from the object name: any message whose name ends in "Ntf" is centred and
        // loses its sender line. The SDK reads both choices from the provider's tag.
        row.setGravity(notice ? Gravity.CENTER_HORIZONTAL
                : message.getMessageDirection() == Message.MessageDirection.SEND ? Gravity.END : Gravity.START);

        final UserInfo sender = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
        TextView senderView = new TextView(context);
        senderView.setTextSize(12);
        senderView.setVisibility(notice ? View.GONE : View.VISIBLE);
        senderView.setText(sender != null ? sender.getName() : message.getSenderUserId());
        senderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RongIM.ConversationBehaviorListener listener = RongContext.getInstance().getConversationBehaviorListener();
                if (listener != null) {
                    listener.onUserPortraitClick(context, message.getConversationType(), sender);
                }
            }
        });
        row.addView(senderView);

        final IContainerItemProvider.MessageProvider provider = RongContext.getInstance().getMessageTemplate(message.getContent().getClass());
        final View contentView;
        if (provider != null) {
            contentView = provider.newView(context, row);
            provider.bindView(contentView, position, message.getContent(), uiMessage);
        } else {
            TextView textView = new TextView(context);
            textView.setText(ConversationListAdapter.summaryOf(message.getContent()));
            if (notice) {
                textView.setTextSize(12);
            } else {
                textView.setTextSize(15);
                textView.setTextColor(0xFF333333);
                textView.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND
                        ? R.drawable.rc_ic_bubble_right : R.drawable.rc_ic_bubble_left);
                textView.setPadding(padding, padding, padding, padding);
            }
            contentView = textView;
        }
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RongIM.ConversationBehaviorListener listener = RongContext.getInstance().getConversationBehaviorListener();
                if ((listener == null || !listener.onMessageClick(context, v, message)) && provider != null) {
                    provider.onItemClick(v, position, message.getContent(), uiMessage);
                }
            }
        });
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                RongIM.ConversationBehaviorListener listener = RongContext.getInstance().getConversationBehaviorListener();
                if ((listener == null || !listener.onMessageLongClick(context, v, message)) && provider != null) {
                    provider.onItemLongClick(v, position, message.getContent(), uiMessage);
                }
                return true;
            }
        });
        row.addView(contentView);
        return row;
    }
}
