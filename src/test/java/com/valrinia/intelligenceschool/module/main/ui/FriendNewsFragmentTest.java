/*
 * Robolectric tests that drive the friend news list as the parent who logs in with 13800000002,
 * whose user id in the store is 2001. Each test gets a list of four posts and works on rows by
 * position. After a click it waits first for the change in the in-process server store and then
 * for the row to show it. The post helper reads posts straight from the store, so the assertions
 * check server state and not only what the row shows.
 */
package com.valrinia.intelligenceschool.module.main.ui;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.AvaterShowerActivity;
import com.valrinia.intelligenceschool.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import campus.server.FriendNewsData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FriendNewsFragmentTest extends AppTestBase
{
    /**
     * Looks up a post by id in the store's friendNews posts map, which is also checked with
     * containsKey below, so an unknown id gives null.
     */
    private FriendNewsData.Post post(String id)
    {
        return server.store().friendNews.posts.get(id);
    }

    @Test
    public void parentLikesCommentsRepliesAndDeletesOwnComment() throws Exception
    {
        // 张伟 (class 101) sees the teacher's post and his own, newest first
        RecyclerView list = friendNews(startLoggedIn("13800000002"), 4);
        // Position 2 is the teacher's post 7001 and position 1 is the parent's own post 7003,
        // which the delete test relies on; its text is the first child of elvContent.
        View teacherPost = rowAt(list, 2);
        assertEquals("今天的升旗仪式上，一年级一班的同学们站得笔直，表现很棒！", ((TextView) ((ViewGroup) teacherPost.findViewById(R.id.elvContent)).getChildAt(0)).getText().toString());

        // he liked it already: unlike, then like again
        teacherPost.findViewById(R.id.ivPraise).performClick();
        // The seeded post already has 2001 among its likers, so this first click removes the like.
        waitFor(() -> !post("7001").likeUserIds.contains("2001"));
        // The row is fetched again on every check instead of reusing teacherPost, so the check
        // reads whichever view the list has bound after the update.
        waitFor(() -> "0人点赞".equals(((TextView) rowAt(list, 2).findViewById(R.id.tvPraiseNum)).getText().toString()));
        rowAt(list, 2).findViewById(R.id.ivPraise).performClick();
        waitFor(() -> post("7001").likeUserIds.contains("2001"));
        waitFor(() -> rowAt(list, 2).findViewById(R.id.ivPraise).isSelected());

        // comment on the post
        rowAt(list, 2).findViewById(R.id.btnComment).performClick();
        // The comment box and send button are outside the row, so they are found from the root
        // view.
        EditText box = list.getRootView().findViewById(R.id.etCommentContent);
        box.setText("老师辛苦了");
        list.getRootView().findViewById(R.id.btnSend).performClick();
        // The post starts with two comments, so the new one lands at index 2.
        waitFor(() -> post("7001").comments.size() == 3);
        // A plain comment to the post has no target user, unlike the reply below.
        assertNull(post("7001").comments.get(2).toUserId);

        // reply to the teacher's comment (the second row of the comment list)
        ViewGroup comments = rowAt(list, 2).findViewById(R.id.commentList);
        assertEquals(3, comments.getChildCount());
        // Clicking another user's comment switches the shared box into reply mode, and the hint
        // names the person being answered.
        comments.getChildAt(1).performClick();
        assertEquals("回复王老师:", box.getHint().toString());
        box.setText("好的");
        list.getRootView().findViewById(R.id.btnSend).performClick();
        waitFor(() -> post("7001").comments.size() == 4);
        // The reply targets the teacher's user id, 1001.
        assertEquals("1001", post("7001").comments.get(3).toUserId);
        waitFor(() -> ((ViewGroup) rowAt(list, 2).findViewById(R.id.commentList)).getChildCount() == 4);
        // A reply row is rendered as "sender nickname 回复 target name: content".
        assertEquals("小明爸爸 回复 王老师: 好的", ((TextView) ((ViewGroup) rowAt(list, 2).findViewById(R.id.commentList)).getChildAt(3)).getText().toString());

        // his own comment opens the dialog that deletes it
        ((ViewGroup) rowAt(list, 2).findViewById(R.id.commentList)).getChildAt(2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCommentDelete).performClick();
        waitFor(() -> post("7001").comments.size() == 3);
        waitFor(() -> ((ViewGroup) rowAt(list, 2).findViewById(R.id.commentList)).getChildCount() == 3);

        // the author's avatar opens the viewer
        rowAt(list, 2).findViewById(R.id.civItemAvater).performClick();
        // waitForStart returns the started intent, and its component names the avatar viewer.
        assertEquals(AvaterShowerActivity.class.getName(), waitForStart(AvaterShowerActivity.class).getComponent().getClassName());
    }

    @Test
    public void anEmptyCommentIsNotSent() throws Exception
    {
        RecyclerView list = friendNews(startLoggedIn("13800000002"), 4);
        rowAt(list, 2).findViewById(R.id.btnComment).performClick();
        // The comment button shows llCommentLayout, which holds the box and the send button.
        assertEquals(View.VISIBLE, list.getRootView().findViewById(R.id.llCommentLayout).getVisibility());
        // The box was never filled, so send is refused with a toast and the store keeps its two
        // comments.
        list.getRootView().findViewById(R.id.btnSend).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(2, post("7001").comments.size());
    }

    @Test
    public void theAuthorDeletesHisPost() throws Exception
    {
        RecyclerView list = friendNews(startLoggedIn("13800000002"), 4);
        // only his own post offers deleting
        assertEquals(View.GONE, rowAt(list, 2).findViewById(R.id.ivDelete).getVisibility());
        // Row 1 is the parent's own post 7003. Its delete icon opens a confirm dialog, and
        // tvDialogPositive accepts it.
        rowAt(list, 1).findViewById(R.id.ivDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        // The list drops from four rows to three once the server removes 7003, and 7001 is left in
        // place.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertFalse(server.store().friendNews.posts.containsKey("7003"));
        assertTrue(server.store().friendNews.posts.containsKey("7001"));
    }
}
