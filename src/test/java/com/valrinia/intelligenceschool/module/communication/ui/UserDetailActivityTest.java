/*
 * Robolectric tests of the user detail screen, reached once from the communication hub's contacts
 * tab and once from a class group's settings. Each test drives the screens by clicking views and
 * polls with waitFor until asynchronous replies arrive. It then checks what the screens show and
 * also the records kept in server.store(). The first test deletes a contact and checks the stored
 * friendship status. The second mutes a member for a chosen time, then lifts the mute from the
 * group's muted list.
 */
package com.valrinia.intelligenceschool.module.communication.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrinia.intelligenceschool.AvaterShowerActivity;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.module.communication.CommunicationTestBase;
import com.valrinia.intelligenceschool.widget.select_area.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import campus.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserDetailActivityTest extends CommunicationTestBase
{
    @Test
    public void aFriendIsDeletedFromTheUserDetail() throws Exception
    {
        CommunicationActivity hub = openHub(PARENT);
        hub.findViewById(R.id.tvContactsTab).performClick();
        ListView contacts = hub.findViewById(R.id.listview);
        tap(contacts, "王老师");
        UserDetailActivity detail = next(UserDetailActivity.class);
        detail.findViewById(R.id.ac_iv_user_portrait).performClick();
        // The portrait tap only has to start the avatar viewer; the viewer is never built, so the
        // detail activity's views are still the ones used for the delete.
        waitForStart(AvaterShowerActivity.class);

        ((ViewGroup) detail.findViewById(R.id.ac_ll_chat_delete_friend)).getChildAt(0).performClick();
        // Deletion goes through a confirmation dialog; only after confirm() does the detail finish
        // and the row leave the contact list.
        confirm();
        waitFor(detail::isFinishing);
        waitFor(() -> find(contacts, "王老师") < 0);
        String status = null;
        // Scans every friendship and keeps the last row from user 2001 to 1001; if none matches,
        // status stays null and the equality check fails.
        for (Store.Friendship friendship : server.store().friendships) {
            if (friendship.userId.equals("2001") && friendship.friendUserId.equals("1001")) {
                status = friendship.friendStatus;
            }
        }
        assertEquals("30", status);
    }

    @Test
    public void theOwnerMutesAMemberForAWhileAndLiftsIt() throws Exception
    {
        GroupDetailActivity settings = openSettings(openClassGroup(TEACHER));
        tapCell(settings, 1);
        UserDetailActivity detail = next(UserDetailActivity.class);
        Button banned = detail.findViewById(R.id.btnBannedText);
        // The mute row is waited for before its button label is read, since the label is only
        // meaningful once that row is shown.
        waitFor(() -> detail.findViewById(R.id.llBannedUser).isShown());
        assertEquals("设置禁言", banned.getText().toString());

        banned.performClick();
        // The intent the detail fired is reused to build the time screen, so its result can later
        // be handed back against this same request.
        Intent request = waitForStart(BannedTimeActivity.class);
        BannedTimeActivity time = start(BannedTimeActivity.class, request);
        time.findViewById(R.id.llBannedTime).performClick();
        // The wheel is set to item 30 and confirmed, which the next assertion expects to show as
        // 30分钟.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((WheelView) popup.getContentView().findViewById(R.id.new_min)).setCurrentItem(30);
        popup.getContentView().findViewById(R.id.tvConfirm).performClick();
        assertEquals("30分钟", ((TextView) time.findViewById(R.id.tvBannedTime)).getText().toString());
        time.findViewById(R.id.btnConfirm).performClick();
        waitFor(time::isFinishing);
        Store.Gag gag = server.store().gags.get(0);
        assertEquals("2001", gag.userId);
        // The gag must end about 30 × 60000 = 1,800,000 ms from now; until − now − 1,800,000 must
        // lie within ±60,000 ms to allow for test run time.
        assertTrue(Math.abs(gag.until - System.currentTimeMillis() - 30 * 60000L) < 60000L);
        // The finished time screen's result code is passed to the detail by hand, and this is what
        // turns the button label to 解除禁言.
        shadowOf(detail).receiveResult(request, shadowOf(time).getResultCode(), null);
        assertEquals("解除禁言", banned.getText().toString());

        settings.findViewById(R.id.group_banned_list).performClick();
        GroupBannedListActivity mutedList = next(GroupBannedListActivity.class);
        RecyclerView muted = mutedList.findViewById(R.id.recyclerView);
        assertTrue(text(rowAt(muted, 0)).contains("小明爸爸"));
        rowAt(muted, 0).findViewById(R.id.tvCancelBanned).performClick();
        // With one mute stored, lifting it must empty both the list adapter and the store's gags.
        waitFor(() -> muted.getAdapter().getItemCount() == 0);
        assertTrue(server.store().gags.isEmpty());
    }
}
