/*
 * Tests the swipe-card attendance list a parent reaches through the attendanceRecord home module,
 * and saving a swipe photo from its detail screen. The first test compares row texts exactly,
 * label spacing included; the second reads the saved file back from disk.
 */
package com.valrinia.intelligenceschool.module.attendance.ui;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;

import org.junit.Test;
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
        RecyclerView rows = openRecords();
        View lunch = rowAt(rows, 0);
        // Ten swipes are listed, and the newest one, at 12:05:44, comes first.
        assertEquals(10, rows.getAdapter().getItemCount());
        assertEquals("张小明", text(lunch, R.id.tvName));
        assertEquals("午餐", text(lunch, R.id.tvStatus));
        // The date part is LocalDate.now() in yyyy-MM-dd form, so the row must carry the day the
        // test runs.
        assertEquals("刷卡时间 : " + LocalDate.now() + " 12:05:44", text(lunch, R.id.tvTime));
        // A swipe without a reading shows a placeholder instead of a number.
        assertEquals("温  度  : 暂无数据", text(lunch, R.id.tvTemperature));
        View arrival = rowAt(rows, 1);
        assertEquals("安全到校", text(arrival, R.id.tvStatus));
        assertEquals("温  度  : 36.6 °C", text(arrival, R.id.tvTemperature));
    }

    @Test
    public void aSwipePhotoIsSavedToTheAlbum() throws Exception
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clickRow(openRecords(), 0);
        AttendanceDetailActivity detail = startNext(AttendanceDetailActivity.class);
        detail.findViewById(R.id.ivRight).performClick();
        ViewGroup sheet = ShadowDialog.getLatestDialog().findViewById(R.id.llSheetItems);
        assertEquals("保存到手机相册", ((TextView) sheet.getChildAt(0)).getText().toString());
        sheet.getChildAt(0).performClick();
        // String.valueOf turns a missing toast (null) into the text null, so polling cannot throw
        // before any toast appears.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已保存到:"));
        // The toast text after the prefix is the saved file's path, which is decoded back into a
        // bitmap.
        Bitmap saved = BitmapFactory.decodeFile(ShadowToast.getTextOfLatestToast().substring("已保存到:".length()));
        assertEquals(60, saved.getWidth());
        // Shifting the pixel right by 16 and masking with 0xFF gives the red channel, which must
        // be within 7 of 0x4a.
        assertTrue(Math.abs(0x4a - ((saved.getPixel(30, 40) >> 16) & 0xFF)) < 8);
    }

    /** The swipes the home module 考勤记录 opens for the parent of 张小明. */
    private RecyclerView openRecords() throws Exception
    {
        // Logs in as the parent account and opens the attendanceRecord module.
        AttendanceActivity records = openHomeModule(startLoggedIn("13800000002"), "attendanceRecord", AttendanceActivity.class);
        return records.findViewById(R.id.recyclerView);
    }

    private static String text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
