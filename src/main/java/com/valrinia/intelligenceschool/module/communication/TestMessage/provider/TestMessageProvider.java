/*
 * Shows TestMessage chat content as a text bubble in the Rong IM conversation view. newView
 * inflates the row and stores a MessageViewHolder in the view's tag, and bindView, through
 * fillMessageView, reads that holder back to set the bubble side, the text and link handling.
 * getContentSummary gives the conversation-list preview, capped at 100 characters. A long press
 * opens a copy/delete menu, and adds recall when config resources, send status, sender,
 * conversation type and the recall time window all allow it. A plain item click does nothing.
 */
package com.valrinia.intelligenceschool.module.communication.TestMessage.provider;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.ClipboardManager;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.module.communication.TestMessage.TestMessage;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.widget.AutoLinkTextView;
import io.rong.imkit.widget.ILinkClickListener;
import io.rong.imkit.widget.LinkTextViewMovementMethod;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * Registers this provider for TestMessage content, with the read state shown on sent bubbles.
 */
@ProviderTag(
        messageContent = TestMessage.class,
        showReadState = true)
public class TestMessageProvider extends IContainerItemProvider.MessageProvider<TestMessage> {

    /**
     * The layout is inflated with no parent, and the holder is kept in the view's tag;
     * fillMessageView and showMessageMenu cast that tag back, so they need a view created here.
     */
    @Override
    public View newView(Context context, ViewGroup group) {
        //自定义的 layout 布局。id 为 android.R.id.text1 对应文本内容。
        View result = LayoutInflater.from(context).inflate(R.layout.rc_item_text_message, null);

        MessageViewHolder holder = new MessageViewHolder();
        holder.messageText = (AutoLinkTextView) result.findViewById(android.R.id.text1);

        result.setTag(holder);
        return result;
    }

    /**
     * Caches the text view so binding skips findViewById; longPressed is set by showMessageMenu.
     */
    private static class MessageViewHolder {
        AutoLinkTextView messageText;
        boolean longPressed;
    }

    @Override
    public void bindView(View v, int position, TestMessage content, UIMessage message) {
        //自定义 view 更新。
        fillMessageView(v, position, content, message);
    }

    @Override
    public Spannable getContentSummary(TestMessage data) {
        //返回对应的会话列表摘要。
        return buildSummary(data);
    }

    @Override
    public void onItemClick(View view, int position, TestMessage content, UIMessage message) {
        //自定义 item 点击响应事件。
        handleItemClick(view, position, content, message);
    }

    @Override
    public void onItemLongClick(View view, int position, TestMessage content, UIMessage message) {
        //自定义 item 长按响应事件。
        showMessageMenu(view, position, content, message);
    }

    /**
     * 处理会话列表摘要。
     *
     * @param data TestMessage 消息体
     * @return 摘要
     */
    public Spannable buildSummary(TestMessage data) {
        // A missing message or missing content yields a null summary instead of an empty one.
        if (data == null) {
            return null;
        }

        String content = data.getContent();
        if (content == null) {
            return null;
        }
        // Caps the preview at 100 characters: 150 characters become the first 100, and exactly 100
        // are kept whole.
        if (content.length() >= 100) {
            content = content.substring(0, 100);
        }

        // The text goes through AndroidEmoji.ensure before it is wrapped as a Spannable for the
        // list.
        return new SpannableString(AndroidEmoji.ensure(content));

    }

    /**
     * 长按 item 后需要弹出的 dialog。
     *
     * @param view     长按触的 view
     * @param position view 在列表中的位置
     * @param content  消息体
     * @param message  消息实体
     */
    public void showMessageMenu(final View view, final int position, final TestMessage content,
                                final UIMessage message) {

        // The tag must hold the MessageViewHolder set in newView, or this cast fails.
        MessageViewHolder holder = (MessageViewHolder) view.getTag();
        holder.longPressed = true;

        // Clears any text selection the long press left on a TextView, so no highlighted range
        // stays behind the menu.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text instanceof Spannable) Selection.removeSelection((Spannable) text);
        }

        // Recall is the third menu entry, index 2, and it exists only when isRecallAvailable
        // builds the three-item array.
        final int RECALL = 2;

        // Local time is corrected by the server delta, and messageTime is the time since sending:
        // sent 30000 ms ago with a 120-second interval gives 30000 <= 120000, so the window check
        // passes.
        long currentTime = System.currentTimeMillis() - RongIM.getInstance().getDeltaTime();
        long messageTime = currentTime - message.getSentTime();
        // True only once the message is neither still sending nor failed.
        boolean isDeleteStatus = (!message.getSentStatus().equals(Message.SentStatus.SENDING)
                && !message.getSentStatus().equals(Message.SentStatus.FAILED));
        boolean canMessageRecall = false;
        int messageRecallInterval = -1;
        // If a resource is missing, the defaults stay in place: recall off, or an interval of -1,
        // which fails the time check for any non-negative elapsed time.
        try {
            canMessageRecall = RongContext.getInstance().getResources().getBoolean(R.bool.rc_enable_message_recall);
            messageRecallInterval = RongContext.getInstance().getResources().getInteger(R.integer.rc_message_recall_interval);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        // 只有自己发出、已发送成功且未超过撤回时限的普通会话消息可以撤回
        boolean isRecallAvailable = isDeleteStatus &&
                canMessageRecall &&
                messageTime <= messageRecallInterval * 1000 &&
                message.getSenderUserId().equals(RongIM.getInstance().getCurrentUserId()) &&
                !message.getConversationType().equals(Conversation.ConversationType.CUSTOMER_SERVICE) &&
                !message.getConversationType().equals(Conversation.ConversationType.APP_PUBLIC_SERVICE) &&
                !message.getConversationType().equals(Conversation.ConversationType.PUBLIC_SERVICE) &&
                !message.getConversationType().equals(Conversation.ConversationType.SYSTEM) &&
                !message.getConversationType().equals(Conversation.ConversationType.CHATROOM);

        // Menu order fixes the indexes the listener checks: 0 copy, 1 delete, 2 recall.
        String[] items;
        if (isRecallAvailable) {
            items = new String[]{view.getContext().getResources().getString(R.string.rc_dialog_item_message_copy),
                    view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete),
                    view.getContext().getResources().getString(R.string.rc_dialog_item_message_recall)};
        } else {
            items = new String[]{view.getContext().getResources().getString(R.string.rc_dialog_item_message_copy),
                    view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete)};
        }

        OptionsPopupDialog.newInstance(view.getContext(), items).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            @Override
            public void onOptionsItemClicked(int which) {
                // Copy puts the raw message content on the clipboard, not the rendered spans.
                if (which == 0) {
                    ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(content.getContent());
                } else if (which == 1) {
                    // Deletes by local message id, with no result callback.
                    RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
                } else if (which == RECALL) {
                    // Recalls the underlying Message, with push text taken from getPushContent.
                    RongIM.getInstance().recallMessage(message.getMessage(), getPushContent(view.getContext(), message));
                }
            }
        }).show();

    }

    /**
     * 响应内容区域点击事件。
     *
     * @param view     触发点击的 view
     * @param position 被点击的 item 位置
     * @param data     消息实体类
     */
    public void handleItemClick(View view, int position, TestMessage data, UIMessage uiMessage) {

    }

    /**
     * 描绘聊天内容展示界面
     *
     * @param v     消息显示布局
     * @param position  位置
     * @param content   消息体
     * @param message   消息实体
     */
    public void fillMessageView(final View v, int position, TestMessage content, UIMessage message) {
        // Outgoing messages use the right-side bubble, and all others the left.
        MessageViewHolder holder = (MessageViewHolder) v.getTag();
        if (message.getMessageDirection() == Message.MessageDirection.SEND)
            holder.messageText.setBackgroundResource(R.drawable.rc_ic_bubble_right);
        else
            holder.messageText.setBackgroundResource(R.drawable.rc_ic_bubble_left);

        holder.messageText.setText(content.getContent());

        // Link taps go first to the app's ConversationBehaviorListener; if it returns false, web
        // links fall back to the built-in webview action.
        holder.messageText.setMovementMethod(new LinkTextViewMovementMethod(new ILinkClickListener() {

            @Override
            public boolean onLinkClick(String link) {
                boolean flag = false;
                final RongIM.ConversationBehaviorListener listener = RongContext.getInstance().getConversationBehaviorListener();
                if (listener != null) {
                    flag = listener.onMessageLinkClick(v.getContext(), link);
                }

                // Lowercasing makes the check case-insensitive, and "http" as a prefix also
                // matches "https" links.
                if (flag == false) {
                    String str = link.toLowerCase();
                    if (str.startsWith("http") || str.startsWith("https")) {
                        Intent intent = new Intent("io.rong.imkit.intent.action.webview");
                        // Limiting the intent to the app's own package makes the webview action
                        // resolve to this app's activity.
                        intent.setPackage(v.getContext().getPackageName());
                        intent.putExtra("url", link);
                        v.getContext().startActivity(intent);
                        flag = true;
                    }
                }

                // True tells the movement method the tap was handled; false leaves any other link
                // type to default handling.
                return flag;
            }
        }));

    }

}
