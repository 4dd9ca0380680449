/*
 * Drives the notice (公告) screens end to end under Robolectric. Each test logs in with an account,
 * walks from the home module grid into AnnouncementActivity, and goes on to the detail, statistics
 * or preview screens, checking both the views and the fake server's store. Robolectric only
 * records started activities, so open builds each next screen from the intent the app started;
 * every navigation step is therefore a click followed by open. Screens fill from asynchronous
 * responses, so assertions that depend on a response sit behind waitFor.
 */
package com.valrinia.intelligenceschool.module.announcement.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.HomeModule;
import com.valrinia.intelligenceschool.entity.Notice;
import com.valrinia.intelligenceschool.module.classplaque.ui.ClassPlaqueEditClassNoticeActivity;
import com.valrinia.intelligenceschool.module.homework.ui.EditHomeWorkActivity;
import com.valrinia.intelligenceschool.module.main.ui.MainActivity;
import com.valrinia.intelligenceschool.session.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import campus.server.NoticeData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AnnouncementActivityTest extends AppTestBase
{
    @Test
    public void aParentReadsANoticeAndGetsNoMenu() throws Exception
    {
        AnnouncementActivity list = openNotices("13800000002");
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        View dot = rowAt(rows, 0).findViewById(R.id.ivRedDot);
        assertEquals("一年级一班家长会通知", ((TextView) rowAt(rows, 0).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.VISIBLE, dot.getVisibility());

        rowAt(rows, 0).performClick();
        AnnouncementDetailActivity detail = open(AnnouncementDetailActivity.class);
        // The top text being filled marks the detail response as shown; only then is the server's
        // read record checked.
        waitFor(() -> ((TextView) detail.findViewById(R.id.tvTop)).length() > 0);
        // The server-side notice 8002 now lists user 2001 among its readers.
        assertTrue(notice("8002").readUserIds.contains("2001"));
        // A parent gets the sign button but not the top-right menu icon.
        assertTrue(detail.findViewById(R.id.btnSignature).isShown());
        assertFalse(detail.findViewById(R.id.ivRight).isShown());
        // The list behind the detail screen is still live, so its first row is fetched anew and
        // polled until its dot is gone.
        waitFor(() -> rowAt(rows, 0).findViewById(R.id.ivRedDot).getVisibility() == View.GONE);
    }

    @Test
    public void aSignedParentIsListedInThePublishersStatistics() throws Exception
    {
        // Robolectric reports permissions as denied until they are granted, so both storage
        // permissions are granted before the signature flow starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AnnouncementActivity list = openNotices("13800000002");
        rowAt((RecyclerView) list.findViewById(R.id.recyclerView), 0).performClick();
        AnnouncementDetailActivity detail = open(AnnouncementDetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.btnSignature).isShown());
        detail.findViewById(R.id.btnSignature).performClick();
        // The signature pad lives in a popup window rather than the activity, so it is reached
        // through the latest popup Robolectric recorded; the pad is the first child of its frame.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View pad = ((ViewGroup) popup.findViewById(R.id.flSignaturePad)).getChildAt(0);
        // One stroke is drawn: ACTION_DOWN at (10,10), then ACTION_MOVE to (80,40) 50 ms later,
        // both events sharing the same down time.
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 80, 40, 0));
        popup.findViewById(R.id.tvSignatureConfirm).performClick();
        // After confirming, the detail screen swaps the sign button for the shown signature.
        waitFor(() -> detail.findViewById(R.id.llSignature).isShown());
        assertFalse(detail.findViewById(R.id.btnSignature).isShown());
        // The stored sign for user 2001 names a file key; a non-empty byte array under that key in
        // the fake server means content was uploaded.
        String key = notice("8002").signs.get("2001").key;
        assertTrue(server.store().files.get(key).length > 0);

        // Logs in again as the publisher and opens the row at position 1 of that account's list.
        AnnouncementDetailActivity own = openDetailAs("13800000001", 1);
        waitFor(() -> own.findViewById(R.id.ivRight).isShown());
        own.findViewById(R.id.ivRight).performClick();
        // Action-sheet item 1 opens the signature statistics, which should list exactly one
        // signer.
        menuItem(1).performClick();
        SignatureStatisticsActivity statistics = open(SignatureStatisticsActivity.class);
        RecyclerView users = statistics.findViewById(R.id.recyclerView);
        waitFor(() -> users.getAdapter().getItemCount() == 1);
        assertEquals("小明爸爸", ((TextView) rowAt(users, 0).findViewById(R.id.tvName)).getText().toString());
        assertEquals("已签", ((TextView) rowAt(users, 0).findViewById(R.id.tvSignatureStatus)).getText().toString());

        rowAt(users, 0).performClick();
        AnnouncementPreviewActivity preview = open(AnnouncementPreviewActivity.class);
        // The preview receives the notice as a Serializable extra under noticeData; its signPath
        // ends with the uploaded key, and its signTime is shown verbatim.
        Notice shown = (Notice) preview.getIntent().getSerializableExtra("noticeData");
        assertTrue(shown.signPath.endsWith(key));
        assertEquals(shown.signTime, ((TextView) preview.findViewById(R.id.tvSignatureTime)).getText().toString());
    }

    @Test
    public void thePublisherDeletesANoticeAndItLeavesTheList() throws Exception
    {
        AnnouncementActivity list = openNotices("13800000001");
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The count is taken before deleting so that the drop by one can be checked on the same,
        // still-open list.
        int count = rows.getAdapter().getItemCount();
        rowAt(rows, 0).performClick();
        AnnouncementDetailActivity detail = open(AnnouncementDetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.ivRight).isShown());
        detail.findViewById(R.id.ivRight).performClick();
        // Sheet item 2 asks for deletion, and the confirm dialog's positive button carries it out.
        menuItem(2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        // The detail screen finishes once the deletion succeeds.
        waitFor(detail::isFinishing);
        // Notice 8003 is gone from the store, and the list's new first row is the notice read in
        // the parent test.
        assertFalse(server.store().notices.items.containsKey("8003"));
        assertEquals(count - 1, rows.getAdapter().getItemCount());
        assertEquals("一年级一班家长会通知", ((TextView) rowAt(rows, 0).findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void eachRoleGetsItsOwnPublishEntry() throws Exception
    {
        AnnouncementActivity teacher = openNotices("13800000001");
        waitFor(() -> teacher.findViewById(R.id.tvRight).isShown());
        teacher.findViewById(R.id.tvRight).performClick();
        // The teacher's publish entry shows a class picker; choosing position 1 must start the
        // class notice editor with classId 102.
        ListView classes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        classes.performItemClick(null, 1, 1);
        assertEquals("102", waitForStart(ClassPlaqueEditClassNoticeActivity.class).getStringExtra("classId"));

        AnnouncementActivity staff = openNotices("13800000004");
        // This account has no text entry, and its icon entry opens the homework editor instead.
        assertFalse(staff.findViewById(R.id.tvRight).isShown());
        staff.findViewById(R.id.ivRight).performClick();
        assertNotNull(waitForStart(EditHomeWorkActivity.class));

        AnnouncementActivity parent = openNotices("13800000002");
        // The latest dialog is captured before the parent's clicks, so assertSame fails if either
        // click opened a new dialog.
        Dialog picker = ShadowDialog.getLatestDialog();
        parent.findViewById(R.id.tvRight).performClick();
        parent.findViewById(R.id.ivRight).performClick();
        assertSame(picker, ShadowDialog.getLatestDialog());
        // Drains each intent nextStarted returns until null; none may name a component.
        for (Intent started = nextStarted(); started != null; started = nextStarted()) {
            assertNull(started.getComponent());
        }
    }

    /** Logs in, opens 公告 from the home modules and waits for its first page. */
    private AnnouncementActivity openNotices(String account) throws Exception
    {
        MainActivity main = startLoggedIn(account);
        RecyclerView modules = main.findViewById(R.id.recyclerViewModule);
        // The module grid fills after the login response, so it is polled before the session's
        // module list is read.
        waitFor(() -> modules.getAdapter() != null && modules.getAdapter().getItemCount() > 0);
        List<HomeModule> list = UserSession.getInstance().getHomeModules();
        // Finds the position of the module with code notice and clicks the grid row at that
        // position; if no module matches, list.get throws IndexOutOfBoundsException.
        int index = 0;
        while (!"notice".equals(list.get(index).code)) {
            index++;
        }
        rowAt(modules, index).performClick();
        AnnouncementActivity notices = open(AnnouncementActivity.class);
        RecyclerView rows = notices.findViewById(R.id.recyclerView);
        // Returns only once the first page has at least one row.
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        return notices;
    }

    private AnnouncementDetailActivity openDetailAs(String account, int position) throws Exception
    {
        // Opens the notice list as account, clicks the row at position and returns the detail
        // screen built from the started intent.
        rowAt((RecyclerView) openNotices(account).findViewById(R.id.recyclerView), position).performClick();
        return open(AnnouncementDetailActivity.class);
    }

    private <T extends Activity> T open(Class<T> screen) throws Exception
    {
        // Waits for the intent the app started for screen, then builds that activity through
        // create, start, resume and visible.
        return Robolectric.buildActivity(screen, waitForStart(screen)).setup().get();
    }

    /** The item of the open action sheet that reports the given index (counted up from 取消 = 0). */
    private static View menuItem(int index)
    {
        // Counts from the last child, stepping two children per index: with 5 children, index 1
        // gives child 4 and index 2 gives child 2.
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.llSheetItems);
        return items.getChildAt(items.getChildCount() - 1 - (index - 1) * 2);
    }


    private NoticeData.Notice notice(String noticeId)
    {
        // Returns the fake server's record for noticeId, or null if the store has none.
        return server.store().notices.items.get(noticeId);
    }
}
