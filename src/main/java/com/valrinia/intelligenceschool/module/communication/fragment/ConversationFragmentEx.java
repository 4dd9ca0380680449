/*
 * Chat screen that skips the warning dialog when the conversation URI's last path segment is
 * "chatroom" and ignores taps on a message's read-receipt state.
 */
package com.valrinia.intelligenceschool.module.communication.fragment;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Message;

/**
 * 功能说明：会话扩展类，聊天室中不弹出警告框
 */
public class ConversationFragmentEx extends ConversationFragment {

    /**
     * 弹出警告框，聊天室中不弹出
     * @param text
     */
    @Override
    public void onWarningDialog(String text) {
        // Any other last segment keeps the base class dialog.
        if(!getUri().getLastPathSegment().equals("chatroom")){
            super.onWarningDialog(text);
        }
    }

    /**
     * 点击消息已读状态，不做处理
     * @param message
     */
    @Override
    public void onReadReceiptStateClick(Message message) {
    }
}
