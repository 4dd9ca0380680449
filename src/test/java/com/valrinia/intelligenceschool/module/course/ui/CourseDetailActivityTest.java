/*
 * Robolectric tests of enrolling in a course. The path runs from an organisation's page through
 * its full course list to the first course's detail and then to the apply screen. The shared
 * helper logs in the given account and builds the organisation page with a schoolId extra. It
 * waits until the course list and the course price have loaded. One test enrols and cancels as a
 * parent and checks the stored registration status after each step; the other checks that a
 * teacher is refused.
 */
package com.valrinia.intelligenceschool.module.course.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.module.course.ui.ApplyOnLineActivity;
import com.valrinia.intelligenceschool.module.course.ui.CourseActivity;
import com.valrinia.intelligenceschool.module.course.ui.CourseDetailActivity;
import com.valrinia.intelligenceschool.module.roundlocation.ui.OrganizationDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CourseDetailActivityTest extends AppTestBase
{
    /** The organisation's page, its 全部课程 and the first course's detail. */
    private CourseDetailActivity openFirstCourse(String account, String schoolId) throws Exception
    {
        // Only logs in; the organisation page is then built directly from an intent instead of
        // being navigated to.
        startLoggedIn(account);
        Intent intent = new Intent().putExtra("schoolId", schoolId);
        OrganizationDetailActivity school = Robolectric.buildActivity(OrganizationDetailActivity.class, intent).setup().get();
        school.findViewById(R.id.rlAllCourse).performClick();
        CourseActivity courses = startNext(CourseActivity.class);
        RecyclerView list = courses.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("少儿英语启蒙班", ((TextView) rowAt(list, 0).findViewById(R.id.tvName)).getText().toString());
        rowAt(list, 0).performClick();
        CourseDetailActivity detail = startNext(CourseDetailActivity.class);
        TextView price = detail.findViewById(R.id.tvPrice);
        // The price arrives after the detail loads, so polling for ¥ 1800 doubles as the signal
        // that the course data is present.
        waitFor(() -> "¥ 1800".equals(price.getText().toString()));
        return detail;
    }

    @Test
    public void aParentEnrolsAndCancels() throws Exception
    {
        CourseDetailActivity detail = openFirstCourse("13800000002", "11");
        detail.findViewById(R.id.tvApplyOnLine).performClick();
        ApplyOnLineActivity apply = startNext(ApplyOnLineActivity.class);
        TextView button = apply.findViewById(R.id.tvApply);
        assertEquals("立即报名", button.getText().toString());

        button.performClick();
        // Each button press opens a confirm dialog, and its positive button sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        waitFor(() -> "取消报名".equals(button.getText().toString()));
        // Registration for course 801 and user 2001 is stored with status "1" after enrolling and
        // "3" after cancelling.
        assertEquals("1", server.store().study.registration("801", "2001").status);

        button.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        waitFor(() -> "立即报名".equals(button.getText().toString()));
        assertEquals("3", server.store().study.registration("801", "2001").status);
    }

    @Test
    public void aTeacherCannotEnrol() throws Exception
    {
        CourseDetailActivity detail = openFirstCourse("13800000001", "11");
        // Drains every activity start queued so far, so that the later assertNull only sees a
        // start caused by the apply tap.
        while (nextStarted() != null) {
        }
        detail.findViewById(R.id.tvApplyOnLine).performClick();
        // Instead of opening the apply screen, a teacher's tap only shows this toast.
        assertEquals("您当前账号不能报名课程！", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }
}
