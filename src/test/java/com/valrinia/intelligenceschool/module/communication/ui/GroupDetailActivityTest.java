/*
 * Covers the group settings screen of class group 101: adding and removing members through the
 * member grid, member search, renaming, quitting and posting a notice. Each test reaches settings
 * through the UI, then checks both the screens and the server's store, whose imGroups map holds
 * each group's member ids. Screens started for a result are run by hand: the request intent is
 * captured, the activity is started from it, and its result is handed back to settings.
 */
package com.valrinia.intelligenceschool.module.communication.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.module.communication.CommunicationTestBase;

import org.junit.Test;

import campus.server.ImHandlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupDetailActivityTest extends CommunicationTestBase
{
    /** Taps a grid cell (members, then add and remove) and picks 小红妈妈 in the screen it opens. */
    private void pickFromGrid(GroupDetailActivity settings, int fromEnd) throws Exception
    {
        // fromEnd counts back from the grid's end, where the owner's add and remove cells follow
        // the members: 2 picks add, 1 picks remove. With two members plus both cells, the count is
        // 4, giving positions 2 and 3.
        tapCell(settings, ((GridView) settings.findViewById(R.id.gridview)).getCount() - fromEnd);
        Intent request = waitForStart(SelectFriendsActivity.class);
        SelectFriendsActivity select = start(SelectFriendsActivity.class, request);
        tap((ListView) select.findViewById(R.id.lvFriends), "小红妈妈");
        select.findViewById(R.id.tvRight).performClick();
        waitFor(select::isFinishing);
        // The select screen's result is not passed back on its own here, so its result intent is
        // delivered to settings under the original request.
        shadowOf(settings).receiveResult(request, Activity.RESULT_OK, shadowOf(select).getResultIntent());
    }

    @Test
    public void theOwnerAddsAndRemovesAMember() throws Exception
    {
        GroupDetailActivity settings = openSettings(openClassGroup(TEACHER));
        TextView size = settings.findViewById(R.id.group_member_size);
        // The class group starts with two members, and the label ends with the count in
        // parentheses.
        waitFor(() -> size.getText().toString().endsWith("(2)"));

        pickFromGrid(settings, 2);
        assertTrue(size.getText().toString().endsWith("(3)"));
        // The store's member list for group 101 must now hold 2002, the id of the picked parent.
        assertTrue(server.store().imGroups.get("101").memberUserIds.contains("2002"));
        settings.findViewById(R.id.group_member_size_item).performClick();
        ListView all = next(TotalGroupMemberActivity.class).findViewById(R.id.total_listview);
        waitFor(() -> all.getCount() == 3);
        assertTrue(find(all, "小红妈妈") >= 0);

        pickFromGrid(settings, 1);
        assertTrue(size.getText().toString().endsWith("(2)"));
        assertFalse(server.store().imGroups.get("101").memberUserIds.contains("2002"));
    }

    @Test
    public void theMemberSearchFiltersByName() throws Exception
    {
        openSettings(openClassGroup(TEACHER)).findViewById(R.id.group_member_size_item).performClick();
        TotalGroupMemberActivity members = next(TotalGroupMemberActivity.class);
        ListView all = members.findViewById(R.id.total_listview);
        waitFor(() -> all.getCount() == 2);
        EditText search = members.findViewById(R.id.group_member_search);
        search.setText("小明");
        // Filtering happens as the text changes, so the count is asserted without waiting;
        // clearing the text brings both members back.
        assertEquals(1, all.getCount());
        assertEquals(0, find(all, "小明爸爸"));
        search.setText("");
        assertEquals(2, all.getCount());
    }

    @Test
    public void aRenamedGroupShowsItsNewName() throws Exception
    {
        ConversationActivity chat = openClassGroup(TEACHER);
        // Renames only in the server store; the chat title is awaited after a message is sent
        // rather than right after the rename.
        ImHandlers.renameGroup(server.store(), "101", "一年级一班家长群");
        send(chat, "新学期好");
        TextView title = chat.findViewById(R.id.tvTitle);
        waitFor(() -> "一年级一班家长群".equals(title.getText().toString()));

        ListView list = conversations(openHub(PARENT));
        waitFor(() -> find(list, "一年级一班家长群") == 0);
        assertTrue(row(list, 0).contains("新学期好"));
    }

    @Test
    public void aParentQuitsTheGroup() throws Exception
    {
        GroupDetailActivity settings = openSettings(openClassGroup(PARENT));
        settings.findViewById(R.id.group_quit).performClick();
        confirm();
        waitFor(settings::isFinishing);
        // 2001, the quitting parent's id, must be gone from group 101 in the store.
        assertFalse(server.store().imGroups.get("101").memberUserIds.contains("2001"));

        CommunicationActivity hub = openHub(PARENT);
        hub.findViewById(R.id.tvContactsTab).performClick();
        hub.findViewById(R.id.re_chatroom).performClick();
        GroupListActivity groups = next(GroupListActivity.class);
        waitFor(() -> groups.findViewById(R.id.show_no_group).isShown());
    }

    @Test
    public void aGroupNoticeMentionsEveryMember() throws Exception
    {
        openSettings(openClassGroup(TEACHER)).findViewById(R.id.group_announcement).performClick();
        GroupNoticeActivity notice = next(GroupNoticeActivity.class);
        // The send action is not clickable while the notice text is empty.
        assertFalse(notice.findViewById(R.id.tvRight).isClickable());
        ((EditText) notice.findViewById(R.id.edit_area)).setText("周一交学费");
        notice.findViewById(R.id.tvRight).performClick();
        confirm();
        assertTrue(notice.isFinishing());

        ListView list = conversations(openHub(PARENT));
        waitFor(() -> find(list, "一年级一班") == 0);
        assertTrue(row(list, 0).contains("[有人@我] 【群公告】周一交学费"));
        tap(list, "一年级一班");
        nextConversation();
        // The mention marker clears once the parent opens the conversation.
        waitFor(() -> !row(list, 0).contains("[有人@我]"));
    }
}
