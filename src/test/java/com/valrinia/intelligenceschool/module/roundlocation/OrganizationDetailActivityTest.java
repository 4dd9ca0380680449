package com.valrinia.intelligenceschool.module.roundlocation;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.module.main.ui.MainActivity;
import com.valrinia.intelligenceschool.module.mine.ui.AttentionSchoolActivity;
import com.valrinia.intelligenceschool.module.roundlocation.ui.OrganizationDetailActivity;
import com.valrinia.intelligenceschool.session.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.valrinia.intelligenceschool.module.main.StudyCenterFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class OrganizationDetailActivityTest extends AppTestBase
{
    /** Taps the home module with the given code on the main screen's home tab. */
    public static void openHomeModule(MainActivity main, String code)
    {
        RecyclerView modules = main.findViewById(R.id.recyclerViewModule);
        int index = 0;
        while (!code.equals(UserSession.getInstance().getHomeModules().get(index).code)) {
            index++;
        }
        row(modules, index).performClick();
    }

    @Test
    public void aFollowedSchoolIsListedInTheMineTab() throws Exception
    {
        MainActivity main = startLoggedIn("13800000002");
        openHomeModule(main, "mySchool");
        OrganizationDetailActivity school = Robolectric.buildActivity(OrganizationDetailActivity.class, waitForStart(OrganizationDetailActivity.class)).setup().get();
        TextView phone = school.findViewById(R.id.tvPhone);
        waitFor(() -> phone.getText().toString().contains("020-80000001"));
        assertEquals("阳光实验小学", ((TextView) school.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("勤学 善思 明理 笃行", ((TextView) school.findViewById(R.id.tvMotto)).getText().toString());

        school.findViewById(R.id.ivRight).performClick();
        waitFor(() -> server.store().study.favorite("1", "2001") != null);

        main.findViewById(R.id.nav_item_d).performClick();
        waitFor(() -> main.findViewById(R.id.tvAttentionSchool) != null);
        main.findViewById(R.id.tvAttentionSchool).performClick();
        AttentionSchoolActivity followed = Robolectric.buildActivity(AttentionSchoolActivity.class, waitForStart(AttentionSchoolActivity.class)).setup().get();
        RecyclerView schools = followed.findViewById(R.id.recyclerView);
        waitFor(() -> schools.getAdapter().getItemCount() == 1);
        assertEquals("阳光实验小学", ((TextView) row(schools, 0).findViewById(R.id.tvTitle)).getText().toString());
        // unfollowing from the school page takes it off again
        school.findViewById(R.id.ivRight).performClick();
        waitFor(() -> server.store().study.favorites.isEmpty());
    }
}
