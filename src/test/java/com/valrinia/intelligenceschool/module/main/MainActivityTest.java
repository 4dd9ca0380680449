/*
 * Covers the main screen once an account is logged in. The tests check the home module grid and
 * its badge, a parent's swipe card and rolling news, and the mine tab with logout. They also check
 * the return to the guest home when the IM client reports a sign-in from another client, and a
 * location fix filling UserSession's city. The IM client and the location client are driven
 * directly by the tests, and results are read from UserSession, preferences and the server's
 * store.
 */
package com.valrinia.intelligenceschool.module.main;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.module.announcement.ui.AnnouncementActivity;
import com.valrinia.intelligenceschool.module.main.ui.MainActivity;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.PreferenceUtils;

import io.rong.imlib.RongIMClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase
{
    @Test
    public void homeListsTheUsersModulesAndOpensOne() throws Exception
    {
        MainActivity main = startLoggedIn("13800000001");
        RecyclerView modules = main.findViewById(R.id.recyclerViewModule);
        waitFor(() -> modules.getAdapter() != null && modules.getAdapter().getItemCount() > 0);
        assertEquals(UserSession.getInstance().getHomeModules().size(), modules.getAdapter().getItemCount());
        // The RecyclerView is measured and laid out by hand so that view holders exist for
        // findViewHolderForAdapterPosition.
        modules.measure(0, 0);
        modules.layout(0, 0, 1000, 4000);
        int homework = 0;
        // Scans the session's modules for the code "homework". Without such a module the list
        // lookup would run past its end and throw.
        while (!"homework".equals(UserSession.getInstance().getHomeModules().get(homework).code)) {
            homework++;
        }
        TextView badge = modules.findViewHolderForAdapterPosition(homework).itemView.findViewById(R.id.tvModuleBadge);
        // The badge fills in asynchronously, so the test polls until it reads 2.
        waitFor(() -> "2".equals(badge.getText().toString()));
        modules.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The first module opens the notice list, checked through the component of the next
        // started intent.
        assertEquals(AnnouncementActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aParentsHomeShowsTheChildsNewestSwipeAndTheNews() throws Exception
    {
        MainActivity main = startLoggedIn("13800000002");
        waitFor(() -> main.findViewById(R.id.llSwipeCard).getVisibility() == View.VISIBLE);
        assertEquals("张小明 一年级一班 午餐", text(main, R.id.tvSwipeUserName) + " " + text(main, R.id.tvSwipeClass) + " " + text(main, R.id.tvSwipeStatus));
        // The expected swipe time is built from today's date, so the card must show the current
        // day.
        assertEquals(LocalDate.now() + " 12:05:44", text(main, R.id.tvSwipeTime));
        assertTrue(text(main, R.id.tvRollingNews).startsWith("本周五下午举行秋季运动会"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.banner).getVisibility());
    }

    @Test
    public void mineShowsTheUserAndLogsOut() throws Exception
    {
        MainActivity main = startLoggedIn("13800000002");
        // nav_item_d opens the mine tab, and its views such as tvLogout exist only once the tab
        // has been created.
        main.findViewById(R.id.nav_item_d).performClick();
        waitFor(() -> main.findViewById(R.id.tvLogout) != null);
        TextView name = main.findViewById(R.id.tvName);
        assertEquals(UserSession.getInstance().getLoginUser().nickName, name.getText().toString());

        main.findViewById(R.id.tvLogout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        waitFor(() -> !UserSession.getInstance().isInitialized());
        // The "x" default would be returned if the key were missing, so "" shows the token was
        // overwritten with an empty string. The server session is gone as well.
        assertEquals("", PreferenceUtils.getValue(RuntimeEnvironment.getApplication(), "token", "x"));
        assertTrue(server.store().sessions.isEmpty());
    }

    @Test
    public void signingInElsewhereReturnsToTheGuestHome() throws Exception
    {
        MainActivity main = startLoggedIn("13800000002");
        main.findViewById(R.id.nav_item_d).performClick();
        waitFor(() -> main.findViewById(R.id.tvName) != null);
        // Reporting KICKED_OFFLINE_BY_OTHER_CLIENT ends the session and selects the first tab. The
        // mine tab then shows the login prompt instead of a name.
        RongIMClient.getInstance().setConnectionStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
        waitFor(() -> main.findViewById(R.id.nav_item_a).isSelected());
        assertFalse(UserSession.getInstance().isInitialized());
        main.findViewById(R.id.nav_item_d).performClick();
        waitFor(() -> main.findViewById(R.id.tvName) != null);
        assertEquals(main.getString(R.string.mine_click_login), ((TextView) main.findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void theLocationFixSetsTheCity() throws Exception
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        BDLocation fix = new BDLocation();
        fix.setLocType(161);
        fix.setCity("广州市");
        fix.setCityCode("257");
        fix.setLatitude(23.13);
        fix.setLongitude(113.26);
        // The fix is installed on LocationClient before the login so the location request made
        // afterwards can receive it.
        LocationClient.setLocation(fix);
        startLoggedIn("13800000002");
        // The city is set asynchronously, so the test polls before checking its name and the
        // stored location data.
        waitFor(() -> UserSession.getInstance().getCity() != null);
        assertEquals("广州市", UserSession.getInstance().getCity().cityName);
        assertNotNull(UserSession.getInstance().getLocationData());
    }
}
