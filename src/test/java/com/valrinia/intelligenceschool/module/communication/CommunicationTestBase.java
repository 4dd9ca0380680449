package com.valrinia.intelligenceschool.module.communication;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.module.communication.ui.CommunicationActivity;
import com.valrinia.intelligenceschool.module.communication.ui.ConversationActivity;
import com.valrinia.intelligenceschool.module.communication.ui.GroupDetailActivity;
import com.valrinia.intelligenceschool.module.communication.ui.GroupListActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Class chat and contacts screens as users reach them: a home module of the main screen, the
 * hub's lists, a conversation.
 */
public abstract class CommunicationTestBase extends AppTestBase
{
    protected static final String TEACHER = "13800000001";
    protected static final String PARENT = "13800000002";
    protected static final String PARENT_OF_102 = "13800000003";

    /** 家校沟通 of the account, from its home screen. */
    protected CommunicationActivity openHub(String account) throws Exception
    {
        CommunicationActivity hub = openHomeModule(startLoggedIn(account), "im", CommunicationActivity.class);
        layout(hub);
        return hub;
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent)
    {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        layout(activity);
        return activity;
    }

    /** The screen the app asks for next, started and laid out. */
    protected <T extends Activity> T next(Class<T> screen) throws Exception
    {
        T activity = startNext(screen);
        layout(activity);
        return activity;
    }

    /** The conversation the app opens next (a rong:// address). */
    protected ConversationActivity nextConversation() throws Exception
    {
        ConversationActivity chat = start(ConversationActivity.class, waitForStart(Intent.ACTION_VIEW));
        waitFor(() -> messages(chat) != null);
        return chat;
    }

    /** Lays the screen out at phone size, as it is drawn. */
    protected static void layout(Activity activity)
    {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    /** The hub's conversation list. */
    protected static ListView conversations(CommunicationActivity hub)
    {
        return (ListView) ((ViewGroup) hub.findViewById(R.id.vpCommunication)).getChildAt(0);
    }

    /** The messages of a conversation screen. */
    protected static ListView messages(ConversationActivity chat)
    {
        return chat.findViewById(R.id.rc_list);
    }

    /** All the text a list row shows. */
    protected static String row(AdapterView<?> list, int position)
    {
        return text(list.getAdapter().getView(position, null, list));
    }

    protected static String text(View view)
    {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                text.append(text(child)).append(' ');
            }
        }
        return text.toString();
    }

    /** The position of the first row showing this text, -1 when none does. */
    protected static int find(AdapterView<?> list, String shown)
    {
        for (int i = 0; i < list.getCount(); i++) {
            if (row(list, i).contains(shown)) {
                return i;
            }
        }
        return -1;
    }

    /** Waits for a row showing this text and taps it. */
    protected void tap(AdapterView<?> list, String shown) throws Exception
    {
        waitFor(() -> find(list, shown) >= 0);
        int position = find(list, shown);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The teacher's class group 一年级一班, opened from the hub's contacts: 群组, then the group. */
    protected ConversationActivity openClassGroup(String account) throws Exception
    {
        CommunicationActivity hub = openHub(account);
        hub.findViewById(R.id.tvContactsTab).performClick();
        hub.findViewById(R.id.re_chatroom).performClick();
        GroupListActivity groups = next(GroupListActivity.class);
        tap((ListView) groups.findViewById(R.id.group_listview), "一年级一班");
        next(CommunicationActivity.class);
        return nextConversation();
    }

    /** Group settings of the conversation, from its menu. */
    protected GroupDetailActivity openSettings(ConversationActivity chat) throws Exception
    {
        chat.findViewById(R.id.ivRight).performClick();
        GroupDetailActivity settings = next(GroupDetailActivity.class);
        GridView grid = settings.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null);
        layout(settings);
        return settings;
    }

    /** Taps a cell of the settings' member grid (members first, then the owner's add and remove). */
    protected static void tapCell(GroupDetailActivity settings, int position)
    {
        layout(settings);
        GridView grid = settings.findViewById(R.id.gridview);
        grid.getChildAt(position).findViewById(R.id.iv_avatar).performClick();
    }

    /** Types a text into the conversation's input bar and sends it. */
    protected void send(ConversationActivity chat, String text) throws Exception
    {
        ((EditText) chat.findViewById(R.id.rc_edit_text)).setText(text);
        chat.findViewById(R.id.rc_send_toggle).performClick();
        waitFor(() -> find(messages(chat), text) >= 0);
    }

    /** Long-presses a message and picks an option of its menu. */
    protected void choose(ConversationActivity chat, String message, String option) throws Exception
    {
        ListView list = messages(chat);
        View row = list.getAdapter().getView(find(list, message), null, list);
        ((ViewGroup) row).getChildAt(1).performLongClick();
        ViewGroup content = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(android.R.id.content);
        tap((ListView) content.getChildAt(0), option);
    }

    /** Taps the positive button of the dialog shown last. */
    protected void confirm() throws Exception
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tvDialogPositive).performClick();
    }
}
