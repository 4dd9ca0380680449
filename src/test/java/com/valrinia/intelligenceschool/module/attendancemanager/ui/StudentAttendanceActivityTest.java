/*
 * Tests the teacher's attendance statistics and per-student record screens. The statistics test
 * checks the in and out counts per zone for the first class. It then switches class by playing the
 * picker's activity-for-result round trip by hand, waits for the reloaded counts, and drills into
 * a zone's two tabs and one student's swipes. The record test opens a student's swipe list from
 * the class roster.
 */
package com.valrinia.intelligenceschool.module.attendancemanager.ui;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.module.attendance.ui.AttendanceActivity;
import com.valrinia.intelligenceschool.module.homework.ui.HomeWorkSelectActivity;
import com.valrinia.intelligenceschool.widget.EmptyLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StudentAttendanceActivityTest extends AppTestBase
{
    @Test
    public void aClassesStatisticsCountTodaysSwipesAndListTheStudents() throws Exception
    {
        StudentAttendanceActivity statistics = openHomeModule(startLoggedIn("13800000001"), "attendanceStatistic", StudentAttendanceActivity.class);
        RecyclerView zones = statistics.findViewById(R.id.recyclerView);
        // Rows 0, 1 and 2 each hold one zone with its in and out counts; they are asserted here
        // out of row order.
        assertZone(zones, 2, "宿舍考勤", "进0人", "出1人");
        assertZone(zones, 0, "在校考勤", "进1人", "出0人");
        assertZone(zones, 1, "校车考勤", "进0人", "出1人");
        assertEquals("一年级一班", text(statistics, R.id.tvSelectClass));

        statistics.findViewById(R.id.rlSelectClass).performClick();
        // The class picker is started for a result, so the test builds it from the recorded
        // intent, clicks row 1, and hands its result code and intent back through receiveResult.
        Intent pick = shadowOf(statistics).getNextStartedActivityForResult().intent;
        HomeWorkSelectActivity classes = Robolectric.buildActivity(HomeWorkSelectActivity.class, pick).setup().get();
        clickRow(classes.findViewById(R.id.recyclerView), 1);
        shadowOf(statistics).receiveResult(pick, shadowOf(classes).getResultCode(), shadowOf(classes).getResultIntent());
        assertEquals("一年级二班", text(statistics, R.id.tvSelectClass));
        // Counts reload after the class change; row 0's in count turning to 进0人 marks the new data
        // as bound before the other rows are checked.
        waitFor(() -> "进0人".equals(text(rowAt(zones, 0), R.id.tvEnterNum)));
        assertZone(zones, 0, "在校考勤", "进0人", "出1人");
        assertZone(zones, 2, "宿舍考勤", "进1人", "出0人");

        clickRow(zones, 0);
        StatisticsDetailActivity detail = startNext(StatisticsDetailActivity.class);
        TabLayout tabs = detail.findViewById(R.id.tabLayout);
        assertEquals("在校", tabs.getTabAt(0).getText().toString());
        assertEquals("不在校", tabs.getTabAt(1).getText().toString());
        ViewPager pager = detail.findViewById(R.id.viewPager);
        // The first tab's page is empty, its EmptyLayout reporting state 3, while the second tab
        // lists exactly one student.
        assertEquals(3, ((EmptyLayout) page(pager, 0).findViewById(R.id.errorLayout)).getErrorState());
        RecyclerView absent = page(pager, 1).findViewById(R.id.recyclerView);
        assertEquals("李小红", text(rowAt(absent, 0), R.id.tvName));
        assertEquals(1, absent.getAdapter().getItemCount());
        clickRow(absent, 0);
        // Tapping that student starts the swipe list with the student's userId, 3002.
        assertEquals("3002", waitForStart(AttendanceActivity.class).getStringExtra("userId"));
    }

    @Test
    public void aTeacherPicksAStudentOfTheClassAndSeesTheirRecord() throws Exception
    {
        // For a teacher, the attendanceRecord module opens the class roster instead of a swipe
        // list.
        AttendanceRecordActivity record = openHomeModule(startLoggedIn("13800000001"), "attendanceRecord", AttendanceRecordActivity.class);
        RecyclerView students = record.findViewById(R.id.recyclerView);
        assertEquals("张小明", text(rowAt(students, 0), R.id.tvName));
        assertEquals(1, students.getAdapter().getItemCount());
        clickRow(students, 0);
        AttendanceActivity swipes = startNext(AttendanceActivity.class);
        RecyclerView rows = swipes.findViewById(R.id.recyclerView);
        // The swipe list is read at position 9, its tenth row.
        assertEquals("张小明", text(rowAt(rows, 9), R.id.tvName));
    }

    private void assertZone(RecyclerView zones, int position, String name, String in, String out) throws Exception
    {
        // Asserts the name, in-count and out-count texts of the zone row at position.
        View row = rowAt(zones, position);
        assertEquals(name, text(row, R.id.tvAttendanceName));
        assertEquals(in, text(row, R.id.tvEnterNum));
        assertEquals(out, text(row, R.id.tvLeaveNum));
    }

    private static String text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
