/*
 * Pins or unpins a conversation and switches its notifications between do-not-disturb and notify
 * through the shared RongIMClient instance. Both calls pass a null callback, so no result or error
 * comes back to the caller.
 */
package com.valrinia.intelligenceschool.util.rongyun;

import android.content.Context;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * 会话设置：置顶、消息免打扰
 */
public class ConversationUtil
{
    /**
     * 置顶或取消置顶会话
     */
    public static void setTop(Context context, Conversation.ConversationType type, String targetId, boolean top)
    {
        RongIMClient.getInstance().setConversationToTop(type, targetId, top, null);
    }

    /**
     * 开启或关闭会话的消息免打扰
     */
    public static void setNotDisturb(Context context, Conversation.ConversationType type, String targetId, boolean notDisturb)
    {
        Conversation.ConversationNotificationStatus status = notDisturb
                ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB
                : Conversation.ConversationNotificationStatus.NOTIFY;
        RongIMClient.getInstance().setConversationNotificationStatus(type, targetId, status, null);
    }
}
