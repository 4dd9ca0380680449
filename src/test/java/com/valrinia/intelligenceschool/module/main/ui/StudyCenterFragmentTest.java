/*
 * A test, with a reusable helper, for the study centre fragment opened inside MainActivity for the
 * logged-in parent. openStudyCenter adds the fragment to main_container synchronously, so its view
 * can be read as soon as the helper returns. The test checks the row counts of the organisation,
 * activity and article lists for the default city. It also checks that an organisation row opens
 * its detail screen and that the online class entry opens the placeholder screen.
 */
package com.valrinia.intelligenceschool.module.main.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.DevelopingActivity;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.module.main.ui.MainActivity;
import com.valrinia.intelligenceschool.module.main.ui.StudyCenterFragment;
import com.valrinia.intelligenceschool.module.roundlocation.ui.OrganizationDetailActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StudyCenterFragmentTest extends AppTestBase
{
    /** Opens the study centre in the main screen's container as NavFragment opens its tabs. */
    public static Fragment openStudyCenter(MainActivity main)
    {
        // No arguments are passed, so the fragment runs with its defaults.
        Fragment fragment = Fragment.instantiate(main, StudyCenterFragment.class.getName(), null);
        // commitNow runs the transaction at once, unlike commit, which is queued, so getView() is
        // non-null for the caller. The class name doubles as the fragment tag.
        main.getSupportFragmentManager().beginTransaction().add(R.id.main_container, fragment, StudyCenterFragment.class.getName()).commitNow();
        return fragment;
    }

    @Test
    public void theStudyCentreListsTheCitysOrganisationsAndActivities() throws Exception
    {
        MainActivity main = startLoggedIn("13800000002");
        View view = openStudyCenter(main).getView();
        RecyclerView organizations = view.findViewById(R.id.recyclerViewOrganization);
        RecyclerView activities = view.findViewById(R.id.recyclerViewActivity);
        RecyclerView articles = view.findViewById(R.id.recyclerViewArticle);
        // Guangzhou (the default city): four organisations and three activities, not Shenzhen's
        waitFor(() -> organizations.getAdapter().getItemCount() == 4 && activities.getAdapter().getItemCount() == 3);
        // Articles are checked only after the wait above, so this relies on them having loaded by
        // the time the other two lists have.
        assertEquals(4, articles.getAdapter().getItemCount());
        assertEquals("阳光实验小学", ((TextView) rowAt(organizations, 0).findViewById(R.id.tvName)).getText().toString());
        // the activity's district is looked up in the local city table
        TextView location = rowAt(activities, 0).findViewById(R.id.tvLoc);
        // The district text is filled in after the row is bound, so the test waits for it rather
        // than asserting at once.
        waitFor(() -> "天河区".equals(location.getText().toString()));

        rowAt(organizations, 1).performClick();
        // The second organisation row opens the detail screen with schoolId "11".
        assertEquals("11", waitForStart(OrganizationDetailActivity.class).getStringExtra("schoolId"));
        view.findViewById(R.id.rlOnLineClass).performClick();
        Intent developing = waitForStart(DevelopingActivity.class);
        // The online class entry opens DevelopingActivity, and the entry's title is passed as the
        // "name" extra.
        assertEquals("线上课堂", developing.getStringExtra("name"));
    }
}
