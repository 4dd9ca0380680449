/*
 * Tests the surrounding-education screen reached from the study centre, covering area, subject and
 * activity-type filters and a change of city. openRoundLocation captures the intent the tile
 * starts and builds the screen from it by hand. list picks a page's RecyclerView by its fragment
 * index, pick taps a popup entry located by exact text through find, and title reads a row's
 * title. Each filter step waits on the adapter's item count, because every list reloads
 * asynchronously after a change.
 */
package com.valrinia.intelligenceschool.module.roundlocation.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.module.main.ui.MainActivity;
import com.valrinia.intelligenceschool.module.roundlocation.ui.RoundLocationActivity;
import com.valrinia.intelligenceschool.module.roundlocation.ui.SelectCityActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.valrinia.intelligenceschool.module.main.ui.StudyCenterFragmentTest.openStudyCenter;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RoundLocationActivityTest extends AppTestBase
{
    /** The study centre's 周边教育 tile, once the filters it hands on (subjects, activity types) have loaded. */
    private RoundLocationActivity openRoundLocation() throws Exception
    {
        MainActivity main = startLoggedIn("13800000002");
        View tile = openStudyCenter(main).getView().findViewById(R.id.rlRoundLocation);
        Intent[] intent = new Intent[1];
        // The tile is clicked again on every poll, so each started intent carries the filter lists
        // as they stand at that moment. Only an intent holding three activity types and five
        // subjects is kept, which means the screen starts with complete filters.
        waitFor(() -> {
            tile.performClick();
            intent[0] = nextStarted();
            return intent[0] != null && ((ArrayList<?>) intent[0].getSerializableExtra("activityTypeDatas")).size() == 3
                    && ((ArrayList<?>) intent[0].getSerializableExtra("courseInfoList")).size() == 5;
        });
        // The screen is built from the captured intent, because Robolectric only records the start
        // and does not launch the activity.
        return Robolectric.buildActivity(RoundLocationActivity.class, intent[0]).setup().get();
    }

    private static RecyclerView list(RoundLocationActivity activity, int page)
    {
        // Page 0 is the organisation list and page 1 the activity list, in the fragment manager's
        // order; both fragments must already be added.
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(page);
        return fragment.getView().findViewById(R.id.recyclerView);
    }

    /** Taps the item of the open popup that reads text. */
    private static void pick(String text)
    {
        // The popup is found as the application shadow's latest popup window, so pick must come
        // right after the click that opens it.
        View item = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text);
        item.performClick();
    }

    private static View find(View view, String text)
    {
        // A depth-first search returns the first TextView whose whole text equals the given text,
        // or null if none does; partial matches are not accepted.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The loop condition also tests the type, so views that are not groups skip the loop and
        // fall through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private String title(RecyclerView list, int position) throws Exception
    {
        return ((TextView) rowAt(list, position).findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void areaSubjectAndTypeFiltersNarrowTheLists() throws Exception
    {
        RoundLocationActivity round = openRoundLocation();
        RecyclerView organizations = list(round, 0);
        // There are four organisations before any filter. The area filter leaves two, and adding
        // the subject filter leaves one.
        waitFor(() -> organizations.getAdapter().getItemCount() == 4);

        round.findViewById(R.id.rlArea).performClick();
        pick("天河区");
        waitFor(() -> organizations.getAdapter().getItemCount() == 2);
        assertEquals("天河区", text(round, R.id.tvArea));
        round.findViewById(R.id.rlSubject).performClick();
        pick("英语");
        waitFor(() -> organizations.getAdapter().getItemCount() == 1);
        assertEquals("启航英语培训中心", title(organizations, 0));

        round.findViewById(R.id.tvActivity).performClick();
        RecyclerView activities = list(round, 1);
        // Once the three activities load, the subject button is reached by climbing three parents
        // from the activity list. This keeps the lookup inside the activity page's own filter bar,
        // not the one found from the activity earlier.
        waitFor(() -> activities.getAdapter().getItemCount() == 3);
        ((View) activities.getParent().getParent().getParent()).findViewById(R.id.rlSubject).performClick();
        pick("心理讲座");
        waitFor(() -> activities.getAdapter().getItemCount() == 1);
        assertEquals("青春期前的心理准备讲座", title(activities, 0));
    }

    @Test
    public void aPickedCityReloadsBothLists() throws Exception
    {
        RoundLocationActivity round = openRoundLocation();
        // The right title button opens the city picker for a result, and the test replays that
        // request by hand.
        round.findViewById(R.id.tvRight).performClick();
        Intent pickCity = shadowOf(round).getNextStartedActivityForResult().intent;
        SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class, pickCity).setup().get();
        EditText search = select.findViewById(R.id.etSearchContent);
        // The search box is given focus before the Enter key event is dispatched to it.
        shadowOf(select).setCurrentFocus(search);
        search.setText("拉萨");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // A search with no matching city only raises a toast, which leaves the picker open for a
        // second search.
        waitFor(() -> "暂无符合查询条件的城市".equals(ShadowToast.getTextOfLatestToast()));

        search.setText("深圳");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        RecyclerView cities = select.findViewById(R.id.recyclerView);
        waitFor(() -> cities.getAdapter().getItemCount() == 1);
        rowAt(cities, 0).performClick();
        // The picker's result intent is delivered to the round-location screen against the
        // original request intent.
        shadowOf(round).receiveResult(pickCity, 0, shadowOf(select).getResultIntent());

        assertEquals("深圳市", text(round, R.id.tvRight));
        RecyclerView organizations = list(round, 0);
        RecyclerView activities = list(round, 1);
        // After the city changes, both lists reload, and each holds a single entry for the new
        // city.
        waitFor(() -> organizations.getAdapter().getItemCount() == 1 && activities.getAdapter().getItemCount() == 1);
        assertEquals("南山创客空间", title(organizations, 0));
        assertEquals("少儿编程体验日", title(activities, 0));
    }
}
