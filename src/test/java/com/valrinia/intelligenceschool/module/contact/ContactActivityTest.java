/*
 * Robolectric test of the address book module opened from a teacher's home screen. It checks the
 * two-pane layout: classes on the left, and the chosen class's people on the right. It then
 * exercises a row's call and chat buttons. The chat target is checked again after the IM client
 * logs out.
 */
package com.valrinia.intelligenceschool.module.contact;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.module.communication.CommunicationTestBase;

import io.rong.imkit.RongIM;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactActivityTest extends CommunicationTestBase
{
    /**
     * Returns the text the base class's text helper reads from the row at the given position.
     */
    private String shown(RecyclerView list, int position) throws Exception
    {
        return text(rowAt(list, position));
    }

    @Test
    public void theAddressBookListsAClassesPeopleToCallOrChat() throws Exception
    {
        ContactActivity book = openHomeModule(startLoggedIn(TEACHER), "contact", ContactActivity.class);
        RecyclerView classes = book.findViewById(R.id.leftRecycleView);
        RecyclerView people = book.findViewById(R.id.rightRecyclerView);
        // Waiting on the people pane first makes sure the first class's members have loaded before
        // the class count is checked.
        waitFor(() -> people.getAdapter().getItemCount() == 2);
        assertEquals(2, classes.getAdapter().getItemCount());
        assertTrue(shown(classes, 0).contains("一班") && shown(classes, 1).contains("二班"));
        assertTrue(shown(people, 0).contains("王芳") && shown(people, 1).contains("张伟"));

        clickRow(classes, 1);
        // Choosing the second class reloads the people pane; the check polls until its second row
        // shows the new member.
        waitFor(() -> shown(people, 1).contains("李娜"));

        // Both phone permissions are granted before the tap so the call path runs; the dialog
        // confirmed next must lead to an ACTION_CALL intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        rowAt(people, 1).findViewById(R.id.ivPhone).performClick();
        confirm();
        Intent call = waitForStart(Intent.ACTION_CALL);
        assertEquals("tel:13800000003", call.getDataString());

        rowAt(people, 1).findViewById(R.id.ivChat).performClick();
        Intent chat = waitForStart(Intent.ACTION_VIEW);
        assertEquals("im2002", chat.getData().getQueryParameter("targetId"));

        // After RongIM logout, the same chat button must still start a view intent for the same
        // conversation target.
        RongIM.getInstance().logout();
        rowAt(people, 1).findViewById(R.id.ivChat).performClick();
        assertEquals("im2002", waitForStart(Intent.ACTION_VIEW).getData().getQueryParameter("targetId"));
    }
}
