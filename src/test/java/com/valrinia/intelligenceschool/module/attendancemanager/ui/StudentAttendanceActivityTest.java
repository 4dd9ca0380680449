package com.valrinia.intelligenceschool.module.attendancemanager.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.HomeModules;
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
        HomeModules.open(startLoggedIn("13800000001"), "attendanceStatistic");
        StudentAttendanceActivity statistics = Robolectric.buildActivity(StudentAttendanceActivity.class, waitForStart(StudentAttendanceActivity.class)).setup().get();
        RecyclerView zones = statistics.findViewById(R.id.recyclerView);
        waitFor(() -> zones.getAdapter().getItemCount() == 3);
        assertEquals("一年级一班", text(statistics, R.id.tvSelectClass));
        layout(statistics);
        assertZone(zones, 0, "在校考勤", "进1人", "出0人");
        assertZone(zones, 1, "校车考勤", "进0人", "出1人");
        assertZone(zones, 2, "宿舍考勤", "进0人", "出1人");

        statistics.findViewById(R.id.rlSelectClass).performClick();
        Intent pick = shadowOf(statistics).getNextStartedActivityForResult().intent;
        HomeWorkSelectActivity classes = Robolectric.buildActivity(HomeWorkSelectActivity.class, pick).setup().get();
        layout(classes);
        ((RecyclerView) classes.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(statistics).receiveResult(pick, shadowOf(classes).getResultCode(), shadowOf(classes).getResultIntent());
        assertEquals("一年级二班", text(statistics, R.id.tvSelectClass));
        waitFor(() -> {
            layout(statistics);
            return "进0人".equals(text(zones.findViewHolderForAdapterPosition(0).itemView, R.id.tvEnterNum));
        });
        assertZone(zones, 0, "在校考勤", "进0人", "出1人");
        assertZone(zones, 2, "宿舍考勤", "进1人", "出0人");

        zones.findViewHolderForAdapterPosition(0).itemView.performClick();
        StatisticsDetailActivity detail = Robolectric.buildActivity(StatisticsDetailActivity.class, waitForStart(StatisticsDetailActivity.class)).setup().get();
        layout(detail);
        android.support.design.widget.TabLayout tabs = detail.findViewById(R.id.tabLayout);
        assertEquals("在校", tabs.getTabAt(0).getText().toString());
        assertEquals("不在校", tabs.getTabAt(1).getText().toString());
        View atSchool = detail.getSupportFragmentManager().getFragments().get(0).getView();
        View notAtSchool = detail.getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals(3, ((EmptyLayout) atSchool.findViewById(R.id.errorLayout)).getErrorState());
        RecyclerView absent = notAtSchool.findViewById(R.id.recyclerView);
        assertEquals(1, absent.getAdapter().getItemCount());
        assertEquals("李小红", text(absent.findViewHolderForAdapterPosition(0).itemView, R.id.tvName));
        absent.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("3002", waitForStart(AttendanceActivity.class).getStringExtra("userId"));
    }

    @Test
    public void aTeacherPicksAStudentOfTheClassAndSeesTheirRecord() throws Exception
    {
        HomeModules.open(startLoggedIn("13800000001"), "attendanceRecord");
        AttendanceRecordActivity record = Robolectric.buildActivity(AttendanceRecordActivity.class, waitForStart(AttendanceRecordActivity.class)).setup().get();
        RecyclerView students = record.findViewById(R.id.recyclerView);
        waitFor(() -> students.getAdapter().getItemCount() == 1);
        layout(record);
        assertEquals("张小明", text(students.findViewHolderForAdapterPosition(0).itemView, R.id.tvName));
        students.findViewHolderForAdapterPosition(0).itemView.performClick();
        AttendanceActivity swipes = Robolectric.buildActivity(AttendanceActivity.class, waitForStart(AttendanceActivity.class)).setup().get();
        RecyclerView rows = swipes.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter().getItemCount() == 10);
        layout(swipes);
        assertEquals("张小明", text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.tvName));
    }

    private static void assertZone(RecyclerView zones, int position, String name, String in, String out)
    {
        View row = zones.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(name, text(row, R.id.tvAttendanceName));
        assertEquals(in, text(row, R.id.tvEnterNum));
        assertEquals(out, text(row, R.id.tvLeaveNum));
    }

    private static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean layout(Activity activity)
    {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return true;
    }
}
