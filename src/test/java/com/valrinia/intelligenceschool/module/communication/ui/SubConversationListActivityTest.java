/*
 * Tests a parent's friend request to the teacher. A helper sends the request from the class
 * group's member grid, then the teacher's side handles it. One test goes through the system
 * message row to the request list and agrees; the other opens the new-friends list from the
 * request's own conversation row.
 */
package com.valrinia.intelligenceschool.module.communication.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.module.communication.CommunicationTestBase;

import org.junit.Test;

import campus.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SubConversationListActivityTest extends CommunicationTestBase
{
    /** The parent, no longer the teacher's friend, asks from the class group's member grid. */
    private void parentAsksTheTeacher() throws Exception
    {
        // Adds a friendship record in each direction, parent to teacher and back, both with status
        // "30"; the detail screen then offers the add-friend buttons used below.
        for (String[] pair : new String[][]{{"2001", "1001"}, {"1001", "2001"}}) {
            Store.Friendship ended = new Store.Friendship();
            ended.userId = pair[0];
            ended.friendUserId = pair[1];
            ended.friendStatus = "30";
            server.store().friendships.add(ended);
        }
        // Cell 0 of the member grid is the first member; tapping it opens that member's detail
        // screen.
        tapCell(openSettings(openClassGroup(PARENT)), 0);
        ((ViewGroup) next(UserDetailActivity.class).findViewById(R.id.ac_ll_chat_add_friend)).getChildAt(0).performClick();
        AddFriendApplyActivity apply = next(AddFriendApplyActivity.class);
        apply.findViewById(R.id.btnSend).performClick();
        waitFor(apply::isFinishing);
    }

    @Test
    public void theTeacherAgreesToAParentsRequestAndEachListsTheOther() throws Exception
    {
        parentAsksTheTeacher();

        CommunicationActivity hub = openHub(TEACHER);
        tap(conversations(hub), "系统消息");
        Intent requests = waitForStart(Intent.ACTION_VIEW);
        // The system message row starts a view intent whose path names the sub-conversation list,
        // and the screen is started from that same intent.
        assertEquals("/subconversationlist", requests.getData().getPath());
        SubConversationListActivity list = start(SubConversationListActivity.class, requests);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        assertTrue(text(rowAt(rows, 0)).contains("小明爸爸 请求加为好友 验证信息：我是小明爸爸"));
        rowAt(rows, 0).findViewById(R.id.tvAgree).performClick();
        // Agreeing updates the same row in place to the agreed state.
        waitFor(() -> text(rowAt(rows, 0)).contains("已同意"));

        hub.findViewById(R.id.tvContactsTab).performClick();
        waitFor(() -> find((ListView) hub.findViewById(R.id.listview), "小明爸爸") > 0);
        CommunicationActivity parentHub = openHub(PARENT);
        waitFor(() -> find(conversations(parentHub), "王老师同意了你的好友申请") >= 0);
        parentHub.findViewById(R.id.tvContactsTab).performClick();
        // Each side's contacts now list the other, and the parent's hub shows the acceptance
        // notice.
        waitFor(() -> find((ListView) parentHub.findViewById(R.id.listview), "王老师") > 0);
    }

    @Test
    public void theRequestOpensTheNewFriendsList() throws Exception
    {
        parentAsksTheTeacher();

        tap(conversations(openHub(TEACHER)), "小明爸爸 小明爸爸请求添加你为好友");
        ListView friends = next(NewFriendListActivity.class).findViewById(R.id.shiplistview);
        waitFor(() -> find(friends, "小明爸爸") >= 0);
        assertTrue(row(friends, find(friends, "小明爸爸")).contains("同意"));
    }
}
