package com.valrinia.intelligenceschool.module.healthgather.ui;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.HomeModules;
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
        HomeModules.open(startLoggedIn("13800000003"), "healthRecord");
        HealthGatherActivity checks = Robolectric.buildActivity(HealthGatherActivity.class, waitForStart(HealthGatherActivity.class)).setup().get();
        RecyclerView rows = checks.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        layout(checks);
        View today = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("李小红", text(today, R.id.tvStudentName));
        assertEquals("一年级二班", text(today, R.id.tvClassName));
        assertEquals("37.6°", text(today, R.id.tvTemperature));
        assertEquals(ContextCompat.getColor(checks, R.color.text_red), ((TextView) today.findViewById(R.id.tvTemperature)).getCurrentTextColor());
        assertEquals("发热", text(today, R.id.tvStatus));
        assertEquals("备注: 咽喉红肿，已通知家长", text(today, R.id.tvRemarks));
        assertEquals("正常", text(rows.findViewHolderForAdapterPosition(1).itemView, R.id.tvStatus));

        today.findViewById(R.id.rlPhoto).performClick();
        ImagePagerActivity photos = Robolectric.buildActivity(ImagePagerActivity.class, waitForStart(ImagePagerActivity.class)).setup().get();
        assertEquals("1/2", ((TextView) photos.findViewById(R.id.tvIndicator)).getText().toString());
    }

    @Test
    public void aTeacherSeesTheClassesChecksOfAPickedDay() throws Exception
    {
        TeacherHealthGatherActivity checks = openTeacherChecks();
        RecyclerView rows = checks.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        layout(checks);
        assertEquals("一年级一班", ((TextView) checks.findViewById(R.id.tvSelectClass)).getText().toString());
        assertEquals("36.6°", text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.tvTemperature));

        LocalDate yesterday = LocalDate.now().minusDays(1);
        checks.findViewById(R.id.rlSelectDate).performClick();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) picker.findViewById(R.id.wvYear)).setCurrentItem(yesterday.getYear() - 1950);
        ((WheelView) picker.findViewById(R.id.wvMonth)).setCurrentItem(yesterday.getMonthValue() - 1);
        ((WheelView) picker.findViewById(R.id.wvDay)).setCurrentItem(yesterday.getDayOfMonth() - 1);
        picker.findViewById(R.id.tvConfirm).performClick();
        assertEquals(yesterday.toString(), ((TextView) checks.findViewById(R.id.tvSelectDate)).getText().toString());
        waitFor(() -> {
            layout(checks);
            return "36.4°".equals(text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.tvTemperature));
        });
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void aTeacherWithoutAClassIsShownNone() throws Exception
    {
        for (Store.SchoolClass schoolClass : server.store().classes.values()) {
            schoolClass.headTeacherUserId = null;
            schoolClass.teacherUserIds.clear();
        }
        TeacherHealthGatherActivity checks = openTeacherChecks();
        EmptyLayout empty = checks.findViewById(R.id.loadingLayout);
        waitFor(() -> empty.getErrorState() == 3);
        assertEquals("阳光实验小学", ((TextView) checks.findViewById(R.id.tvSelectSchool)).getText().toString());
        assertEquals("您暂无班级信息", ((TextView) checks.findViewById(R.id.tvSelectClass)).getText().toString());
        while (nextStarted() != null) {
        }
        checks.findViewById(R.id.rlSelectClass).performClick();
        assertEquals(null, nextStarted());
    }

    private TeacherHealthGatherActivity openTeacherChecks() throws Exception
    {
        HomeModules.open(startLoggedIn("13800000001"), "healthRecordManager");
        return Robolectric.buildActivity(TeacherHealthGatherActivity.class, waitForStart(TeacherHealthGatherActivity.class)).setup().get();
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
