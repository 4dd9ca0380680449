/*
 * Tests the health-check screens that the home module list opens, run against the replacement
 * backend. A parent account sees its child's check rows, with a fever temperature drawn in red,
 * and can open the photos of a check. A teacher account sees its class's checks, picks yesterday
 * on the wheel date picker and gets that day's single row. A teacher whose classes were all
 * stripped in the store gets the no-class text, and its class selector starts no screen.
 */
package com.valrinia.intelligenceschool.module.healthgather.ui;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.module.friendnews.ui.ImagePagerActivity;
import com.valrinia.intelligenceschool.widget.EmptyLayout;
import com.valrinia.intelligenceschool.widget.select_area.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

import campus.server.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HealthGatherActivityTest extends AppTestBase
{
    @Test
    public void aParentSeesTheChildsChecksAndTheirPhotos() throws Exception
    {
        HealthGatherActivity checks = openHomeModule(startLoggedIn("13800000003"), "healthRecord", HealthGatherActivity.class);
        RecyclerView rows = checks.findViewById(R.id.recyclerView);
        // Waiting for position 1 first means both rows are loaded before row 0 is read.
        rowAt(rows, 1);
        View today = rowAt(rows, 0);
        assertEquals("李小红", text(today, R.id.tvStudentName));
        assertEquals("一年级二班", text(today, R.id.tvClassName));
        assertEquals("37.6°", text(today, R.id.tvTemperature));
        // Colors are compared as resolved ints, so the red must come from the same color resource.
        assertEquals(ContextCompat.getColor(checks, R.color.text_red), ((TextView) today.findViewById(R.id.tvTemperature)).getCurrentTextColor());
        assertEquals("发热", text(today, R.id.tvStatus));
        assertEquals("备注: 咽喉红肿，已通知家长", text(today, R.id.tvRemarks));
        assertEquals("正常", text(rowAt(rows, 1), R.id.tvStatus));

        today.findViewById(R.id.rlPhoto).performClick();
        ImagePagerActivity photos = startNext(ImagePagerActivity.class);
        // 1/2 shows that the pager opens on the first of that check's two photos.
        assertEquals("1/2", ((TextView) photos.findViewById(R.id.tvIndicator)).getText().toString());
    }

    @Test
    public void aTeacherSeesTheClassesChecksOfAPickedDay() throws Exception
    {
        TeacherHealthGatherActivity checks = openTeacherChecks();
        RecyclerView rows = checks.findViewById(R.id.recyclerView);
        assertEquals("36.6°", text(rowAt(rows, 0), R.id.tvTemperature));
        assertEquals("一年级一班", text(checks, R.id.tvSelectClass));

        LocalDate yesterday = LocalDate.now().minusDays(1);
        checks.findViewById(R.id.rlSelectDate).performClick();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) picker.findViewById(R.id.wvYear)).setCurrentItem(yesterday.getYear() - 1950);
        ((WheelView) picker.findViewById(R.id.wvMonth)).setCurrentItem(yesterday.getMonthValue() - 1);
        ((WheelView) picker.findViewById(R.id.wvDay)).setCurrentItem(yesterday.getDayOfMonth() - 1);
        picker.findViewById(R.id.tvConfirm).performClick();
        // The confirmed date is shown in the same yyyy-MM-dd form as LocalDate.toString.
        assertEquals(yesterday.toString(), text(checks, R.id.tvSelectDate));
        // The list reloads asynchronously after the date changes, so the test waits for
        // yesterday's temperature instead of asserting at once.
        waitFor(() -> "36.4°".equals(text(rowAt(rows, 0), R.id.tvTemperature)));
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void aTeacherWithoutAClassIsShownNone() throws Exception
    {
        // This edits the backend store before login, so the teacher then belongs to no class as
        // head or as teacher.
        for (Store.SchoolClass schoolClass : server.store().classes.values()) {
            schoolClass.headTeacherUserId = null;
            schoolClass.teacherUserIds.clear();
        }
        TeacherHealthGatherActivity checks = openTeacherChecks();
        EmptyLayout empty = checks.findViewById(R.id.loadingLayout);
        waitFor(() -> empty.getErrorState() == 3);
        assertEquals("阳光实验小学", text(checks, R.id.tvSelectSchool));
        assertEquals("您暂无班级信息", text(checks, R.id.tvSelectClass));
        // This drains every intent started so far, so the check below sees only what the class
        // selector tap starts.
        while (nextStarted() != null) {
        }
        checks.findViewById(R.id.rlSelectClass).performClick();
        assertEquals(null, nextStarted());
    }

    private TeacherHealthGatherActivity openTeacherChecks() throws Exception
    {
        return openHomeModule(startLoggedIn("13800000001"), "healthRecordManager", TeacherHealthGatherActivity.class);
    }

    /**
     * This reads inside a row view, unlike the inherited text(Activity, int), which reads from a
     * whole screen.
     */
    private static String text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
