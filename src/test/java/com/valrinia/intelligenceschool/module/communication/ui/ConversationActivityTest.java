/*
 * Drives chats end to end between accounts. One user acts through the UI, then another account's
 * hub is opened and its conversation list and chat screen are checked. Incoming events such as
 * typing status and custom messages are injected through the RongIMClient instance, and a video
 * pick is answered with a result intent. Checks that depend on lists filling go through waitFor
 * rather than asserting at once.
 */
package com.valrinia.intelligenceschool.module.communication.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.module.communication.CommunicationTestBase;
import com.valrinia.intelligenceschool.module.communication.TestMessage.TestMessage;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConversationActivityTest extends CommunicationTestBase
{
    @Test
    public void aClassGroupTextReachesTheParentUnread() throws Exception
    {
        ConversationActivity chat = openClassGroup(TEACHER);
        assertEquals("一年级一班", ((TextView) chat.findViewById(R.id.tvTitle)).getText().toString());
        send(chat, "明天上午开家长会");

        ListView list = conversations(openHub(PARENT));
        // Position 0 means the group is the newest conversation in the parent's list; that row
        // also carries the last message and an unread count of 1.
        waitFor(() -> find(list, "一年级一班") == 0);
        assertTrue(row(list, 0).contains("明天上午开家长会"));
        assertTrue(row(list, 0).contains("1"));
        tap(list, "一年级一班");
        ConversationActivity parentChat = nextConversation();
        waitFor(() -> find(messages(parentChat), "王老师") == 0);
        assertTrue(row(messages(parentChat), 0).contains("明天上午开家长会"));
        // After the parent opens the chat, the same row must lose the 1, showing the message was
        // marked read.
        waitFor(() -> !row(list, 0).contains("1"));
    }

    @Test
    public void aPrivateReplyComesBackToTheTeacher() throws Exception
    {
        CommunicationActivity hub = openHub(PARENT);
        hub.findViewById(R.id.tvContactsTab).performClick();
        tap((ListView) hub.findViewById(R.id.listview), "王老师");
        ((ViewGroup) next(UserDetailActivity.class).findViewById(R.id.ac_ll_chat_button_group)).getChildAt(0).performClick();
        next(CommunicationActivity.class);
        ConversationActivity chat = nextConversation();
        TextView title = chat.findViewById(R.id.tvTitle);
        assertEquals("王老师", title.getText().toString());
        // A typing status with a content type switches the title to the typing hint; the same call
        // with null content ends it and restores the name.
        RongIMClient.getInstance().receiveTypingStatus(Conversation.ConversationType.PRIVATE, "im1001", "im1001", "RC:TxtMsg");
        waitFor(() -> "对方正在输入...".equals(title.getText().toString()));
        RongIMClient.getInstance().receiveTypingStatus(Conversation.ConversationType.PRIVATE, "im1001", "im1001", null);
        waitFor(() -> "王老师".equals(title.getText().toString()));
        send(chat, "收到，谢谢老师");

        // In the teacher's list the private conversation shows under the parent's name, with the
        // reply as its last message.
        ListView list = conversations(openHub(TEACHER));
        waitFor(() -> find(list, "小明爸爸") == 0);
        assertTrue(row(list, 0).contains("收到，谢谢老师"));
        tap(list, "小明爸爸");
        ConversationActivity teacherChat = nextConversation();
        waitFor(() -> find(messages(teacherChat), "收到，谢谢老师") == 0);
    }

    @Test
    public void recallTakesTheMessageBackForBoth() throws Exception
    {
        ConversationActivity chat = openClassGroup(TEACHER);
        send(chat, "发错了");
        choose(chat, "发错了", "撤回");
        // The recall notice takes the sent row's top position, and the original text is gone from
        // the list.
        waitFor(() -> find(messages(chat), "你撤回了一条消息") == 0);
        assertEquals(-1, find(messages(chat), "发错了"));

        ListView list = conversations(openHub(PARENT));
        waitFor(() -> find(list, "撤回了一条消息") == 0);
        // The parent's preview shows only the recall notice, not the withdrawn text.
        assertFalse(row(list, 0).contains("发错了"));
    }

    @Test
    public void aPickedVideoIsSentAsAFile() throws Exception
    {
        // Writes 1024 zero bytes to a file in the app cache, and grants the storage permissions
        // before the chat opens so the pick flow runs without a permission prompt.
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "班会.mp4");
        Files.write(video.toPath(), new byte[1024]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConversationActivity chat = openClassGroup(TEACHER);
        withText(chat.getWindow().getDecorView(), "小视频").performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从本地视频选取").performClick();
        Intent pick = waitForStart(Intent.ACTION_PICK);
        // Answers the ACTION_PICK request with the file's URI; the list then shows it as a file
        // message carrying the file name.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        waitFor(() -> find(messages(chat), "[文件] 班会.mp4") == 0);
    }

    /**
     * Depth-first search for the first TextView whose text equals the string exactly, null when
     * none does; unlike text(), it also looks into hidden views.
     */
    private static View withText(View root, String text)
    {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aCustomMessageIsDrawnByItsProvider() throws Exception
    {
        ConversationActivity chat = openClassGroup(TEACHER);
        // A TestMessage in group 101 from im2001; the text1 check below shows the row was drawn by
        // that message type's own layout, not a plain text row.
        Message message = Message.obtain("101", Conversation.ConversationType.GROUP, new TestMessage("欢迎新同学"));
        message.setSenderUserId("im2001");
        RongIMClient.getInstance().receiveMessage(message);
        waitFor(() -> find(messages(chat), "欢迎新同学") == 0);
        View row = messages(chat).getAdapter().getView(0, null, messages(chat));
        assertEquals("欢迎新同学", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void aPinnedChatComesFirst() throws Exception
    {
        CommunicationActivity hub = openHub(TEACHER);
        hub.findViewById(R.id.tvContactsTab).performClick();
        tap((ListView) hub.findViewById(R.id.listview), "小红妈妈");
        ((ViewGroup) next(UserDetailActivity.class).findViewById(R.id.ac_ll_chat_button_group)).getChildAt(0).performClick();
        next(CommunicationActivity.class);
        ConversationActivity chat = nextConversation();
        send(chat, "李娜您好");
        // A group message arriving after the private one makes the group the newest conversation,
        // so the private chat is below it before pinning.
        RongIMClient.getInstance().receiveMessage(Message.obtain("101", Conversation.ConversationType.GROUP, TextMessage.obtain("收到")));
        ListView list = conversations(hub);
        waitFor(() -> find(list, "收到") == 0);

        chat.findViewById(R.id.ivRight).performClick();
        PrivateChatDetailActivity detail = next(PrivateChatDetailActivity.class);
        assertEquals("小红妈妈", ((TextView) detail.findViewById(R.id.tvName)).getText().toString());
        ((CompoundButton) detail.findViewById(R.id.swTop)).setChecked(true);
        // Turning on the pin switch brings the private chat, found by its last message, back to
        // position 0 although it is older.
        waitFor(() -> find(list, "李娜您好") == 0);
    }

    @Test
    public void aMessageIsForwardedToAnotherGroup() throws Exception
    {
        ConversationActivity chat = openClassGroup(TEACHER);
        send(chat, "周五停课");
        choose(chat, "周五停课", "转发");
        SelectForwardObjectActivity forward = next(SelectForwardObjectActivity.class);
        forward.findViewById(R.id.re_chatroom).performClick();
        // Forwards to the second class group; the check below opens the hub of an account in that
        // group.
        tap((ListView) next(SelectForwardGroupActivity.class).findViewById(R.id.group_listview), "一年级二班");

        ListView list = conversations(openHub(PARENT_OF_102));
        waitFor(() -> find(list, "一年级二班") == 0);
        assertTrue(row(list, 0).contains("周五停课"));
    }
}
