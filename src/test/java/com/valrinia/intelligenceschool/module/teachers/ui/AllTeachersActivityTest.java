/*
 * Builds a school detail screen directly for school 12, then opens its teacher list and one
 * teacher's introduction, checking the fields each screen fills from the server.
 */
package com.valrinia.intelligenceschool.module.teachers.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.module.roundlocation.ui.OrganizationDetailActivity;
import com.valrinia.intelligenceschool.module.teachers.ui.AllTeachersActivity;
import com.valrinia.intelligenceschool.module.teachers.ui.TeacherIntroductionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class AllTeachersActivityTest extends AppTestBase
{
    @Test
    public void aTeachersIntroductionOpensFromTheSchoolsTeachers() throws Exception
    {
        startLoggedIn("13800000002");
        // The school screen gets an intent carrying only schoolId; the login before it supplies
        // the session its requests need.
        OrganizationDetailActivity school = Robolectric.buildActivity(OrganizationDetailActivity.class,
                new Intent().putExtra("schoolId", "12")).setup().get();
        school.findViewById(R.id.rlTeachers).performClick();
        AllTeachersActivity teachers = startNext(AllTeachersActivity.class);
        RecyclerView list = teachers.findViewById(R.id.recyclerView);
        // School 12 has one teacher, and the row's teaching years come from the list response.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("12年教龄", ((TextView) rowAt(list, 0).findViewById(R.id.tvTeachTime)).getText().toString());

        rowAt(list, 0).performClick();
        TeacherIntroductionActivity teacher = startNext(TeacherIntroductionActivity.class);
        TextView college = teacher.findViewById(R.id.tvCollege);
        // Waiting on the college line makes sure the introduction has loaded before the name and
        // subject are read.
        waitFor(() -> "毕业院校 : 广州美术学院".equals(college.getText().toString()));
        assertEquals("林墨", text(teacher, R.id.tvName));
        assertEquals("专授科目 : 书法", text(teacher, R.id.tvCourse));
    }
}
