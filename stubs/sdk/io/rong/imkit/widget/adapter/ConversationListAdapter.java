// Stand-in for the Rong Cloud IM SDK, in-process.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.FileMessage;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Rows of the conversation list: title, latest message, unread count and the unread icon
 * (R.id.rc_unread_message_icon).
 */
public class ConversationListAdapter extends BaseAdapter {
    private Context context;
    private final List<UIConversation> conversations = new ArrayList<UIConversation>();

    private static class ViewHolder {
        TextView title;
        TextView content;
        TextView unreadCount;
        ImageView unreadIcon;
    }

    public ConversationListAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        conversations.clear();
        notifyDataSetChanged();
    }

    public void addCollection(Collection<UIConversation> collection) {
        conversations.addAll(collection);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public UIConversation getItem(int position) {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : newView(context, position, parent);
        bindView(view, position, getItem(position));
        return view;
    }

    /**
     * The row is built in code instead of being inflated from the SDK's conversation item layout.
     * It has no portrait, time or other parts of the SDK row, and only the unread icon has a
     * resource id.
     */
    protected View newView(Context context, int position, ViewGroup group) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight((int) (64 * density));
        row.setPadding((int) (12 * density), 0, (int) (12 * density), 0);
        ViewHolder holder = new ViewHolder();
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        holder.title = new TextView(context);
        holder.title.setTextSize(16);
        holder.title.setTextColor(0xFF333333);
        holder.content = new TextView(context);
        holder.content.setTextSize(13);
        holder.content.setSingleLine(true);
        texts.addView(holder.title);
        texts.addView(holder.content);
        row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        // 未读数显示在未读图标之上
        FrameLayout unread = new FrameLayout(context);
        holder.unreadIcon = new ImageView(context);
        holder.unreadIcon.setId(R.id.rc_unread_message_icon);
        holder.unreadIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        unread.addView(holder.unreadIcon, new FrameLayout.LayoutParams((int) (20 * density), (int) (20 * density), Gravity.CENTER));
        holder.unreadCount = new TextView(context);
        holder.unreadCount.setTextSize(11);
        holder.unreadCount.setTextColor(0xFFFFFFFF);
        unread.addView(holder.unreadCount, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        row.addView(unread, new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density)));
        row.setTag(holder);
        return row;
    }

    protected void bindView(View v, int position, UIConversation data) {
        ViewHolder holder = (ViewHolder) v.getTag();
        holder.title.setText(data.getUIConversationTitle());
        CharSequence summary = summaryOf(data.getMessageContent());
        holder.content.setText(data.getMentionedCount() > 0 ? "[有人@我] " + summary : summary);
        int unread = data.getUnReadMessageCount();
        if (unread > 0 && data.getUnReadType() != UIConversation.UnreadRemindType.NO_REMIND) {
            holder.unreadIcon.setImageResource(R.drawable.rc_unread_count_bg);
            holder.unreadIcon.setVisibility(View.VISIBLE);
        } else {
            holder.unreadIcon.setVisibility(View.GONE);
        }
        if (unread > 0 && data.getUnReadType() == UIConversation.UnreadRemindType.REMIND_WITH_COUNTING) {
            holder.unreadCount.setText(String.valueOf(unread));
            holder.unreadCount.setVisibility(View.VISIBLE);
        } else {
            holder.unreadCount.setVisibility(View.GONE);
        }
    }

    /**
     * One-line text of a message content: the registered provider's summary, else by type.
     */
    @SuppressWarnings("unchecked")
    static CharSequence summaryOf(MessageContent content) {
        if (content == null) {
            return "";
        }
        IContainerItemProvider.MessageProvider provider = RongContext.getInstance().getMessageTemplate(content.getClass());
        if (provider != null) {
            CharSequence summary = provider.getContentSummary(content);
            return summary == null ? "" : summary;
        }
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        } else if (content instanceof ImageMessage) {
            return "[图片]";
        } else if (content instanceof FileMessage) {
            return "[文件] " + ((FileMessage) content).getName();
        } else if (content instanceof VoiceMessage) {
            return "[语音]";
        } else if (content instanceof GroupNotificationMessage) {
            return ((GroupNotificationMessage) content).getMessage();
        } else if (content instanceof ContactNotificationMessage) {
            return ((ContactNotificationMessage) content).getMessage();
        } else if (content instanceof InformationNotificationMessage) {
            return ((InformationNotificationMessage) content).getMessage();
        } else if (content instanceof RecallNotificationMessage) {
            String operatorId = ((RecallNotificationMessage) content).getOperatorId();
            if (operatorId != null && operatorId.equals(RongIM.getInstance().getCurrentUserId())) {
                return "你撤回了一条消息";
            }
            UserInfo operator = RongUserInfoManager.getInstance().getUserInfo(operatorId);
            return (operator != null ? operator.getName() : operatorId) + "撤回了一条消息";
        }
        return "";
    }
}
