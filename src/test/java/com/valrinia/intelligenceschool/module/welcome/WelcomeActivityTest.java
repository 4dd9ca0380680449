/*
 * Covers the start-up screen: the privacy consent dialog, the first-run guide, the version check
 * with download and install, and automatic login from a stored token. agreed and storeToken set
 * preferences and server sessions to the state earlier runs would leave, so each test starts
 * WelcomeActivity at the point it needs. Results are read from started intents, preferences, the
 * city database and the UserSession singleton.
 */
package com.valrinia.intelligenceschool.module.welcome;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.widget.TextView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.db.AppDatabaseHelper;
import com.valrinia.intelligenceschool.module.guide.ui.GuideActivity;
import com.valrinia.intelligenceschool.module.main.ui.MainActivity;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.AesUtil;
import com.valrinia.intelligenceschool.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class WelcomeActivityTest extends AppTestBase
{
    private void agreed()
    {
        // With the policy marked accepted, the welcome screen shows no consent dialog.
        PreferenceUtils.putValue(RuntimeEnvironment.getApplication(), "is_agree_user_privacy_policy", true);
    }

    /** A live session of the seed user, stored as LoginActivity stores it. */
    private void storeToken(String account)
    {
        // The token is registered on the fake server for the account's user. It is then stored
        // AES-encrypted with the account, so the welcome screen can send it back.
        String token = "session-" + account;
        server.store().sessions.put(token, server.store().userByAccount(account).userId);
        PreferenceUtils.putValue(RuntimeEnvironment.getApplication(), "token", AesUtil.encrypt("YOUR_AES_KEY_16B", token));
        PreferenceUtils.putValue(RuntimeEnvironment.getApplication(), "account", account);
    }

    @Test
    public void refusingConsentClosesTheApp()
    {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Refusing consent finishes the welcome screen without moving on.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvProtocolRefuse).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreeingLeadsThroughTheGuideToMain() throws Exception
    {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvProtocolAgree).performClick();
        Intent guide = waitForStart(GuideActivity.class);
        assertTrue((boolean) PreferenceUtils.getValue(RuntimeEnvironment.getApplication(), "is_agree_user_privacy_policy", false));
        // The city table is written in the background after consent and the flag marks the end of
        // that work; a lookup by a known city code then proves rows were inserted.
        waitFor(() -> (boolean) PreferenceUtils.getValue(RuntimeEnvironment.getApplication(), "is_write_city_db", false));
        try (Cursor areas = new AppDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT cityName FROM city WHERE cityCode = ?", new String[]{"440106"})) {
            assertTrue(areas.moveToFirst());
        }

        GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        guideActivity.findViewById(R.id.tvStart).performClick();
        assertNotNull(waitForStart(MainActivity.class));
        // Leaving the guide opens main without a session, because no token is stored.
        assertFalse(UserSession.getInstance().isInitialized());
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception
    {
        agreed();
        // With the guide flag set, welcome goes straight to main.
        PreferenceUtils.putValue(RuntimeEnvironment.getApplication(), "is_user_guide_show", true);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitForStart(MainActivity.class);
        // The seeded server version prompts no update dialog, while the raised version below does.
        assertNull(ShadowDialog.getLatestDialog());

        // Raising the server's version name makes the next start offer an update.
        server.store().appVersion.versionName = "1.3.0";
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The download is served from the fake server's file store at this path.
        server.store().files.put("apk/campus.apk", new byte[]{'P', 'K', 3, 4});
        dialog.findViewById(R.id.tvDialogPositive).performClick();
        // Installing goes through an ACTION_VIEW intent carrying the APK MIME type.
        Intent install = waitForStart(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void autoLoginWithTheStoredToken() throws Exception
    {
        startLoggedIn("13800000002");
        assertTrue(UserSession.getInstance().isInitialized());
        assertEquals("2001", UserSession.getInstance().getLoginUser().userId);
        assertFalse(UserSession.getInstance().getHomeModules().isEmpty());
    }

    @Test
    public void autoLoginOfAParentWhoLeftTheNicknameEmpty() throws Exception
    {
        server.store().userByAccount("13800000002").nickName = null;
        startLoggedIn("13800000002");
        // A null nickname must not stop auto-login, and a filled login id preference shows it got
        // through.
        waitFor(() -> !"".equals(PreferenceUtils.getValue(RuntimeEnvironment.getApplication(), "loginid", "")));
    }

    @Test
    public void autoLoginWithAnExpiredPasswordIsRejected() throws Exception
    {
        agreed();
        PreferenceUtils.putValue(RuntimeEnvironment.getApplication(), "is_user_guide_show", true);
        storeToken("13800000002");
        // The negative expire value drives the expired-password case this test is named for.
        server.store().userByAccount("13800000002").pwdExpire = "-1";
        long start = SystemClock.uptimeMillis();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitForStart(MainActivity.class);
        // The rejection path must reach main in under 10,000 ms of uptime.
        assertTrue(SystemClock.uptimeMillis() - start < 10000);
        assertFalse(UserSession.getInstance().isInitialized());
        // The stored token is cleared to the empty string, and the default "x" tells a missing key
        // apart from an empty value.
        assertEquals("", PreferenceUtils.getValue(RuntimeEnvironment.getApplication(), "token", "x"));
    }
}
