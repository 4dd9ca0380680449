/*
 * Covers behaviour shared by the app's screens. The title bar's back control finishes the screen,
 * and the user agreement and privacy pages load their fixed URLs. A permanent permission denial
 * shows a dialog, and a login done on the login screen updates a main screen that was opened
 * logged out.
 */
package com.valrinia.intelligenceschool.base;

import android.Manifest;
import android.widget.TextView;
import android.webkit.WebView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.module.login.UserProtocolActivity;
import com.valrinia.intelligenceschool.module.main.ui.MainActivity;
import com.valrinia.intelligenceschool.module.protocol.UserPrivacyPolicyActivity;
import com.valrinia.intelligenceschool.module.welcome.WelcomeActivity;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BaseActivityTest extends AppTestBase
{
    @Test
    public void theTitleBarGoesBackAndTheAgreementPagesLoad()
    {
        UserProtocolActivity protocol = Robolectric.buildActivity(UserProtocolActivity.class).setup().get();
        assertEquals("http://www.school-app.example/appUserProtocol/eula.html",
                shadowOf((WebView) protocol.findViewById(R.id.webView)).getLastLoadedUrl());
        // ivLeft is the title bar's back control; pressing it finishes the screen.
        protocol.findViewById(R.id.ivLeft).performClick();
        assertTrue(protocol.isFinishing());

        UserPrivacyPolicyActivity privacy = Robolectric.buildActivity(UserPrivacyPolicyActivity.class).setup().get();
        assertEquals("http://www.app.example/appUserProtocol/secretAndroid.html",
                shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aPermanentDenialOffersTheSettings()
    {
        UserProtocolActivity screen = Robolectric.buildActivity(UserProtocolActivity.class).setup().get();
        // The denial callback is called directly with request code 125 and one permission, so the
        // dialog comes from this callback alone.
        screen.onPermissionsDenied(125, Collections.singletonList(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aLoginRefreshesTheOpenMainScreen() throws Exception
    {
        // Consent and guide are marked done but no token is stored, so the welcome screen goes
        // straight to a logged-out main screen.
        PreferenceUtils.putValue(RuntimeEnvironment.getApplication(), "is_agree_user_privacy_policy", true);
        PreferenceUtils.putValue(RuntimeEnvironment.getApplication(), "is_user_guide_show", true);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, waitForStart(MainActivity.class)).setup().get();
        main.findViewById(R.id.nav_item_d).performClick();
        // The mine tab's views are made on the main looper, so the name view appears only after
        // the looper runs.
        waitFor(() -> main.findViewById(R.id.tvName) != null);
        TextView name = main.findViewById(R.id.tvName);
        assertEquals(main.getString(R.string.mine_click_login), name.getText().toString());

        login("13800000002", "parent123", true);
        // The main screen built above is never rebuilt; its name view changes only because it
        // reacts to the login.
        waitFor(() -> "小明爸爸".equals(name.getText().toString()));
        assertTrue(UserSession.getInstance().isInitialized());
    }
}
