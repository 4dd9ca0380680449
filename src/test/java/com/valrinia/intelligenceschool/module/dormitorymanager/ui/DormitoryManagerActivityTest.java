package com.valrinia.intelligenceschool.module.dormitorymanager.ui;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.HomeModules;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.module.attendance.ui.AttendanceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;

public class DormitoryManagerActivityTest extends AppTestBase
{
    @Test
    public void theOverviewCountsWhoIsInEachDormitory() throws Exception
    {
        DormitoryManagerActivity overview = openOverview();
        assertEquals("我管理的宿舍(2间 2人)", text(overview, R.id.tvDormitoryTitle));
        assertEquals("在宿: 1", text(overview, R.id.tvInDormitory));
        assertEquals("离宿: 1", text(overview, R.id.tvOutDormitory));
        RecyclerView rooms = overview.findViewById(R.id.recyclerView);
        assertRoom(rooms, 0, "男生宿舍101", "0/1", "无人");
        assertRoom(rooms, 1, "女生宿舍201", "1/1", "满员");
    }

    @Test
    public void oneDormitoryListsItsResidentsAndOpensTheirSwipes() throws Exception
    {
        DormitoryManagerActivity overview = openOverview();
        ((RecyclerView) overview.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(1).itemView.performClick();
        DormitoryDetailActivity room = Robolectric.buildActivity(DormitoryDetailActivity.class, waitForStart(DormitoryDetailActivity.class)).setup().get();
        RecyclerView residents = room.findViewById(R.id.recyclerView);
        waitFor(() -> residents.getAdapter().getItemCount() == 1);
        layout(room);
        assertEquals("女生宿舍201", text(room, R.id.tvTitle));
        View resident = residents.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("李小红", ((TextView) resident.findViewById(R.id.tvName)).getText().toString());
        assertEquals("在宿", ((TextView) resident.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals("在宿时间: " + LocalDate.now() + " 11:40:03", ((TextView) resident.findViewById(R.id.tvTime)).getText().toString());
        resident.performClick();
        assertEquals("3002", waitForStart(AttendanceActivity.class).getStringExtra("userId"));
    }

    @Test
    public void allResidentsAreListedInAndOut() throws Exception
    {
        openOverview().findViewById(R.id.rlAttendanceDetail).performClick();
        DormitoryAttendanceDetailActivity all = Robolectric.buildActivity(DormitoryAttendanceDetailActivity.class, waitForStart(DormitoryAttendanceDetailActivity.class)).setup().get();
        TabLayout tabs = all.findViewById(R.id.tabLayout);
        waitFor(() -> "在宿(1)".equals(String.valueOf(tabs.getTabAt(0).getText())) && "离宿(1)".equals(String.valueOf(tabs.getTabAt(1).getText())));
        layout(all);
        RecyclerView in = all.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recyclerView);
        RecyclerView out = all.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.recyclerView);
        assertEquals("李小红(女生宿舍201)", ((TextView) in.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvName)).getText().toString());
        View away = out.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("张小明(男生宿舍101)", ((TextView) away.findViewById(R.id.tvName)).getText().toString());
        assertEquals("离宿时间: " + LocalDate.now() + " 07:00:12", ((TextView) away.findViewById(R.id.tvTime)).getText().toString());
    }

    /** The staff member's 宿舍考勤 module. */
    private DormitoryManagerActivity openOverview() throws Exception
    {
        HomeModules.open(startLoggedIn("13800000004"), "dormitory_attendance");
        DormitoryManagerActivity overview = Robolectric.buildActivity(DormitoryManagerActivity.class, waitForStart(DormitoryManagerActivity.class)).setup().get();
        RecyclerView rooms = overview.findViewById(R.id.recyclerView);
        waitFor(() -> rooms.getAdapter().getItemCount() == 2);
        layout(overview);
        return overview;
    }

    private static void assertRoom(RecyclerView rooms, int position, String name, String count, String state)
    {
        View room = rooms.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(name, ((TextView) room.findViewById(R.id.tvDormitoryName)).getText().toString());
        assertEquals(count, ((TextView) room.findViewById(R.id.tvDormitoryStatistics)).getText().toString());
        assertEquals(state, ((TextView) room.findViewById(R.id.tvAttendanceDirection)).getText().toString());
    }

    private static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void layout(Activity activity)
    {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }
}
