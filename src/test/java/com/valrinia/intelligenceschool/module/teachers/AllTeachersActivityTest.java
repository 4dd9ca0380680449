package com.valrinia.intelligenceschool.module.teachers;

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

import static com.valrinia.intelligenceschool.module.main.StudyCenterFragmentTest.row;
import static org.junit.Assert.assertEquals;

public class AllTeachersActivityTest extends AppTestBase
{
    @Test
    public void aTeachersIntroductionOpensFromTheSchoolsTeachers() throws Exception
    {
        startLoggedIn("13800000002");
        OrganizationDetailActivity school = Robolectric.buildActivity(OrganizationDetailActivity.class,
                new Intent().putExtra("schoolId", "12")).setup().get();
        school.findViewById(R.id.rlTeachers).performClick();
        AllTeachersActivity teachers = Robolectric.buildActivity(AllTeachersActivity.class, waitForStart(AllTeachersActivity.class)).setup().get();
        RecyclerView list = teachers.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("12年教龄", ((TextView) row(list, 0).findViewById(R.id.tvTeachTime)).getText().toString());

        row(list, 0).performClick();
        TeacherIntroductionActivity teacher = Robolectric.buildActivity(TeacherIntroductionActivity.class, waitForStart(TeacherIntroductionActivity.class)).setup().get();
        TextView college = teacher.findViewById(R.id.tvCollege);
        waitFor(() -> "毕业院校 : 广州美术学院".equals(college.getText().toString()));
        assertEquals("林墨", ((TextView) teacher.findViewById(R.id.tvName)).getText().toString());
        assertEquals("专授科目 : 书法", ((TextView) teacher.findViewById(R.id.tvCourse)).getText().toString());
    }
}
