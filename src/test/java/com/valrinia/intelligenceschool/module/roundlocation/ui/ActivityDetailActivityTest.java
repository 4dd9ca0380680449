/*
 * Drives the study-centre flow as a logged-in parent: it opens the first activity row's detail
 * screen, then toggles sign-up twice through the confirmation dialog. Each toggle is checked on
 * screen, by waiting for the join label to flip, and in the fake server's study store. There,
 * signUp for activity 701 and user 2001 returns a record after joining and null after cancelling.
 */
package com.valrinia.intelligenceschool.module.roundlocation.ui;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.module.main.ui.MainActivity;
import com.valrinia.intelligenceschool.module.roundlocation.ui.ActivityDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static com.valrinia.intelligenceschool.module.main.ui.StudyCenterFragmentTest.openStudyCenter;
import static org.junit.Assert.assertEquals;

public class ActivityDetailActivityTest extends AppTestBase
{
    @Test
    public void signingUpAndCancellingAreStored() throws Exception
    {
        MainActivity main = startLoggedIn("13800000002");
        RecyclerView activities = openStudyCenter(main).getView().findViewById(R.id.recyclerViewActivity);
        // The activity list loads asynchronously, so no row is clicked until the adapter holds the
        // three seeded activities.
        waitFor(() -> activities.getAdapter().getItemCount() == 3);
        rowAt(activities, 0).performClick();
        ActivityDetailActivity detail = startNext(ActivityDetailActivity.class);
        TextView join = detail.findViewById(R.id.tvJoinActivity);
        // Waiting for the join label shows the detail data has arrived before the nature field is
        // read.
        waitFor(() -> "报名参加".equals(join.getText().toString()));
        assertEquals("性质:免费", text(detail, R.id.tvNature));

        detail.findViewById(R.id.rlJoinActivity).performClick();
        // The sign-up request is sent only after the positive button of the latest dialog is
        // tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        waitFor(() -> "取消报名".equals(join.getText().toString()));
        assertEquals("2001", server.store().study.signUp("701", "2001").userId);

        detail.findViewById(R.id.rlJoinActivity).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        waitFor(() -> "报名参加".equals(join.getText().toString()));
        // A null lookup shows that cancelling removed the stored record rather than only changing
        // the label.
        assertEquals(null, server.store().study.signUp("701", "2001"));
    }
}
