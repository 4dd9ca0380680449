/*
 * Opens the parent's own school from the home modules and checks its header fields. It then
 * follows the school with the right-hand title button and confirms the follow in the server store
 * and in the followed-schools list under the fourth bottom tab. Pressing the same button again on
 * the still-open school screen toggles the follow off, which the test confirms by waiting for the
 * store's favourites to empty.
 */
package com.valrinia.intelligenceschool.module.roundlocation.ui;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.module.main.ui.MainActivity;
import com.valrinia.intelligenceschool.module.mine.ui.AttentionSchoolActivity;
import com.valrinia.intelligenceschool.module.roundlocation.ui.OrganizationDetailActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class OrganizationDetailActivityTest extends AppTestBase
{
    @Test
    public void aFollowedSchoolIsListedInTheMineTab() throws Exception
    {
        MainActivity main = startLoggedIn("13800000002");
        OrganizationDetailActivity school = openHomeModule(main, "mySchool", OrganizationDetailActivity.class);
        TextView phone = school.findViewById(R.id.tvPhone);
        // The phone line is filled only once the school details load, so it signals that title and
        // motto can be read.
        waitFor(() -> phone.getText().toString().contains("020-80000001"));
        assertEquals("阳光实验小学", text(school, R.id.tvTitle));
        assertEquals("勤学 善思 明理 笃行", text(school, R.id.tvMotto));

        school.findViewById(R.id.ivRight).performClick();
        // The follow is saved on the server asynchronously, and the lookup is keyed by school 1
        // and user 2001.
        waitFor(() -> server.store().study.favorite("1", "2001") != null);

        main.findViewById(R.id.nav_item_d).performClick();
        // The tab's content views exist only after the tab click is handled, so the entry is
        // looked up once it is present.
        waitFor(() -> main.findViewById(R.id.tvAttentionSchool) != null);
        main.findViewById(R.id.tvAttentionSchool).performClick();
        AttentionSchoolActivity followed = startNext(AttentionSchoolActivity.class);
        RecyclerView schools = followed.findViewById(R.id.recyclerView);
        waitFor(() -> schools.getAdapter().getItemCount() == 1);
        assertEquals("阳光实验小学", ((TextView) rowAt(schools, 0).findViewById(R.id.tvTitle)).getText().toString());
        // unfollowing from the school page takes it off again
        school.findViewById(R.id.ivRight).performClick();
        waitFor(() -> server.store().study.favorites.isEmpty());
    }
}
