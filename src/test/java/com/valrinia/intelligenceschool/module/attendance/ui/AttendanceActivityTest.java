package com.valrinia.intelligenceschool.module.attendance.ui;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.HomeModules;
import com.valrinia.intelligenceschool.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AttendanceActivityTest extends AppTestBase
{
    @Test
    public void aParentSeesTheChildsSwipesNewestFirst() throws Exception
    {
        RecyclerView rows = openRecords("13800000002");
        assertEquals(10, rows.getAdapter().getItemCount());
        View lunch = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("张小明", text(lunch, R.id.tvName));
        assertEquals("午餐", text(lunch, R.id.tvStatus));
        assertEquals("刷卡时间 : " + LocalDate.now() + " 12:05:44", text(lunch, R.id.tvTime));
        assertEquals("温  度  : 暂无数据", text(lunch, R.id.tvTemperature));
        View arrival = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("安全到校", text(arrival, R.id.tvStatus));
        assertEquals("温  度  : 36.6 °C", text(arrival, R.id.tvTemperature));
    }

    @Test
    public void aSwipePhotoIsSavedToTheAlbum() throws Exception
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView rows = openRecords("13800000002");
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        AttendanceDetailActivity detail = Robolectric.buildActivity(AttendanceDetailActivity.class, waitForStart(AttendanceDetailActivity.class)).setup().get();
        detail.findViewById(R.id.ivRight).performClick();
        ViewGroup sheet = ShadowDialog.getLatestDialog().findViewById(R.id.llSheetItems);
        assertEquals("保存到手机相册", ((TextView) sheet.getChildAt(0)).getText().toString());
        sheet.getChildAt(0).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已保存到:"));
        Bitmap saved = BitmapFactory.decodeFile(ShadowToast.getTextOfLatestToast().substring("已保存到:".length()));
        assertEquals(60, saved.getWidth());
        assertTrue(Math.abs(0x4a - ((saved.getPixel(30, 40) >> 16) & 0xFF)) < 8);
    }

    /** The swipes the home module 考勤记录 opens for the account. */
    private RecyclerView openRecords(String account) throws Exception
    {
        HomeModules.open(startLoggedIn(account), "attendanceRecord");
        AttendanceActivity records = Robolectric.buildActivity(AttendanceActivity.class, waitForStart(AttendanceActivity.class)).setup().get();
        RecyclerView rows = records.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter().getItemCount() > 1);
        View root = records.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return rows;
    }

    private static String text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
