/*
 * A test that walks the teacher's class management screens from the mine tab: the class list opens
 * the member screen, and the notice icon opens the join requests and then one request's detail.
 * Each step waits on the screen started by the previous one.
 */
package com.valrinia.intelligenceschool.module.mine.classnum.ui;

import android.widget.ListView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.module.main.ui.MainActivity;
import com.valrinia.intelligenceschool.module.mine.classnum.ui.ClassManagerActivity;
import com.valrinia.intelligenceschool.module.mine.classnum.ui.ClassNumActivity;
import com.valrinia.intelligenceschool.module.mine.classnum.ui.VerifyJoinActivity;
import com.valrinia.intelligenceschool.module.mine.classnum.ui.VerifyJoinDetailActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ClassManagerActivityTest extends AppTestBase
{
    /**
     * performItemClick needs a row view, so one is built from the adapter with no view to reuse.
     * The position is passed as both position and id.
     */
    private static void clickItem(ListView list, int position)
    {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void aClassOpensItsMembersAndTheNoticeIconTheJoinRequests() throws Exception
    {
        MainActivity main = startLoggedIn("13800000001");
        main.findViewById(R.id.nav_item_d).performClick();
        // The mine tab fills its entries after the nav click, so the test waits for the entry to
        // exist before clicking it.
        waitFor(() -> main.findViewById(R.id.tvClassManager) != null);
        main.findViewById(R.id.tvClassManager).performClick();
        ClassManagerActivity manager = startNext(ClassManagerActivity.class);
        clickItem(manager.findViewById(R.id.listView), 0);
        ClassNumActivity members = startNext(ClassNumActivity.class);
        assertEquals("班级人数", text(members, R.id.tvTitle));

        // ivRight on the class manager opens the list of join requests, and its first row opens
        // the request detail.
        manager.findViewById(R.id.ivRight).performClick();
        VerifyJoinActivity requests = startNext(VerifyJoinActivity.class);
        clickItem(requests.findViewById(R.id.listView), 0);
        startNext(VerifyJoinDetailActivity.class);
    }
}
