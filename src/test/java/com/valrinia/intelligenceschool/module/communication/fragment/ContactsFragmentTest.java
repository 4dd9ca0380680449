/*
 * Checks the teacher's contacts tab. The account's own name shows at the top, friends are grouped
 * under pinyin initials, and the group list reached from the tab shows a count footer.
 */
package com.valrinia.intelligenceschool.module.communication.fragment;

import android.widget.ListView;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.module.communication.CommunicationTestBase;
import com.valrinia.intelligenceschool.module.communication.ui.CommunicationActivity;
import com.valrinia.intelligenceschool.module.communication.ui.GroupListActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ContactsFragmentTest extends CommunicationTestBase
{
    @Test
    public void contactsListFriendsInPinyinOrderAndTheGroups() throws Exception
    {
        CommunicationActivity hub = openHub(TEACHER);
        hub.findViewById(R.id.tvContactsTab).performClick();
        ListView contacts = hub.findViewById(R.id.listview);
        // Waits for a position above zero so the friend rows have loaded; the order checks below
        // need the filled list.
        waitFor(() -> find(contacts, "小明爸爸") > 0);
        assertEquals("王老师", ((TextView) hub.findViewById(R.id.contact_me_name)).getText().toString());
        // 小红 (xiaohong) before 小明 (xiaoming), under the letter X
        assertEquals(find(contacts, "小明爸爸") - 1, find(contacts, "小红妈妈"));
        // row() joins the visible texts of a row with spaces, so the first friend under a letter
        // starts with that letter and a space.
        assertTrue(row(contacts, find(contacts, "小红妈妈")).startsWith("X "));

        hub.findViewById(R.id.re_chatroom).performClick();
        GroupListActivity groups = next(GroupListActivity.class);
        ListView list = groups.findViewById(R.id.group_listview);
        // A count of exactly 2 means both class groups have loaded; the footer then reads that
        // total.
        waitFor(() -> list.getCount() == 2);
        assertTrue(find(list, "一年级一班") >= 0 && find(list, "一年级二班") >= 0);
        assertEquals("共2个群组", ((TextView) groups.findViewById(R.id.foot_group_size)).getText().toString());
    }
}
