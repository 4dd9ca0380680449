/*
 * Robolectric tests of the dormitory attendance module as seen by the staff account 13800000004.
 * All three tests start from the overview screen returned by openOverview. One checks the per-room
 * rows and the in/out totals. One opens a room, reads its resident's status and time, and follows
 * a resident to their attendance record. One opens the all-residents screen, whose two tabbed
 * pages split residents into in and out.
 */
package com.valrinia.intelligenceschool.module.dormitorymanager.ui;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.module.attendance.ui.AttendanceActivity;

import org.junit.Test;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;

public class DormitoryManagerActivityTest extends AppTestBase
{
    @Test
    public void theOverviewCountsWhoIsInEachDormitory() throws Exception
    {
        DormitoryManagerActivity overview = openOverview();
        RecyclerView rooms = overview.findViewById(R.id.recyclerView);
        // Position 1 holds the room whose one resident is in, and position 0 the room with nobody
        // in; each row is checked for name, count text and state text.
        assertRoom(rooms, 1, "女生宿舍201", "1/1", "满员");
        assertRoom(rooms, 0, "男生宿舍101", "0/1", "无人");
        // Header totals: two rooms and two people, with one in and one out.
        assertEquals("我管理的宿舍(2间 2人)", text(overview, R.id.tvDormitoryTitle));
        assertEquals("在宿: 1", text(overview, R.id.tvInDormitory));
        assertEquals("离宿: 1", text(overview, R.id.tvOutDormitory));
    }

    @Test
    public void oneDormitoryListsItsResidentsAndOpensTheirSwipes() throws Exception
    {
        // Row 1 is the room whose resident is currently in.
        clickRow(openOverview().findViewById(R.id.recyclerView), 1);
        DormitoryDetailActivity room = startNext(DormitoryDetailActivity.class);
        View resident = rowAt(room.findViewById(R.id.recyclerView), 0);
        assertEquals("女生宿舍201", text(room, R.id.tvTitle));
        assertEquals("李小红", text(resident, R.id.tvName));
        assertEquals("在宿", text(resident, R.id.tvStatus));
        // The expected time is built from today's date, so the fixture's swipe record must carry
        // today's date for this to match.
        assertEquals("在宿时间: " + LocalDate.now() + " 11:40:03", text(resident, R.id.tvTime));
        resident.performClick();
        // Tapping a resident starts the attendance screen with that resident's userId extra.
        assertEquals("3002", waitForStart(AttendanceActivity.class).getStringExtra("userId"));
    }

    @Test
    public void allResidentsAreListedInAndOut() throws Exception
    {
        openOverview().findViewById(R.id.rlAttendanceDetail).performClick();
        DormitoryAttendanceDetailActivity all = startNext(DormitoryAttendanceDetailActivity.class);
        TabLayout tabs = all.findViewById(R.id.tabLayout);
        // Tab titles only gain their counts after loading, so both are polled together;
        // String.valueOf turns a null title into text instead of throwing.
        waitFor(() -> "在宿(1)".equals(String.valueOf(tabs.getTabAt(0).getText())) && "离宿(1)".equals(String.valueOf(tabs.getTabAt(1).getText())));
        ViewPager pager = all.findViewById(R.id.viewPager);
        assertEquals("李小红(女生宿舍201)", text(rowAt(page(pager, 0).findViewById(R.id.recyclerView), 0), R.id.tvName));
        View away = rowAt(page(pager, 1).findViewById(R.id.recyclerView), 0);
        assertEquals("张小明(男生宿舍101)", text(away, R.id.tvName));
        assertEquals("离宿时间: " + LocalDate.now() + " 07:00:12", text(away, R.id.tvTime));
    }

    /** The staff member's 宿舍考勤 module. */
    private DormitoryManagerActivity openOverview() throws Exception
    {
        // Logs in the staff account and opens the dormitory_attendance home module, expecting the
        // overview activity.
        return openHomeModule(startLoggedIn("13800000004"), "dormitory_attendance", DormitoryManagerActivity.class);
    }

    /**
     * Checks a room row's three text fields at once: name, count text and state text.
     */
    private void assertRoom(RecyclerView rooms, int position, String name, String count, String state) throws Exception
    {
        View room = rowAt(rooms, position);
        assertEquals(name, text(room, R.id.tvDormitoryName));
        assertEquals(count, text(room, R.id.tvDormitoryStatistics));
        assertEquals(state, text(room, R.id.tvAttendanceDirection));
    }

    /**
     * Reads a TextView inside a given row view; calls that pass an activity go to the inherited
     * text method instead.
     */
    private static String text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
