/*
 * Checks the login screen against the server's store. A good login fills UserSession, records a
 * server session and broadcasts action_login_complete. Blank fields or missing consent are refused
 * before any session exists, and a wrong password shows the server's message. Password-expiry and
 * forced-change states each end in a dialog.
 */
package com.valrinia.intelligenceschool.module.login;

import android.widget.TextView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.session.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase
{
    private String dialogMessage()
    {
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogMessage);
        // An empty string is returned when the latest dialog has no message view, so waitFor can
        // keep polling until the expected text appears.
        return message == null ? "" : message.getText().toString();
    }

    @Test
    public void loginStartsTheSessionAndTellsOpenScreens() throws Exception
    {
        LoginActivity activity = login("13800000001", "teacher123", true);
        waitFor(activity::isFinishing);
        assertTrue(UserSession.getInstance().isInitialized());
        assertEquals("1001", UserSession.getInstance().getLoginUser().userId);
        assertTrue(server.store().sessions.containsValue("1001"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "action_login_complete".equals(intent.getAction())));
    }

    @Test
    public void emptyFieldsAndMissingConsentAreRefused()
    {
        // An account of a single space is refused like an empty one.
        login(" ", "teacher123", true);
        assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
        login("13800000001", "teacher123", false);
        assertEquals("请先同意《最终用户许可协议》", ShadowToast.getTextOfLatestToast());
        // Neither refusal creates a session on the server.
        assertTrue(server.store().sessions.isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception
    {
        login("13800000001", "nope", true);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.getInstance().isInitialized());
    }

    @Test
    public void passwordExpiryIsAnnounced() throws Exception
    {
        // pwdExpire "-1" gives the expired dialog and no session. "7" gives a warning naming the
        // days, and its positive button completes the login. mustChangePwd asks for a password
        // change before login.
        server.store().userByAccount("13800000002").pwdExpire = "-1";
        login("13800000002", "parent123", true);
        waitFor(() -> dialogMessage().equals("您的密码已过期，请修改密码！"));
        assertFalse(UserSession.getInstance().isInitialized());

        server.store().userByAccount("13800000002").pwdExpire = "7";
        LoginActivity activity = login("13800000002", "parent123", true);
        waitFor(() -> dialogMessage().contains("7天"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(UserSession.getInstance().isInitialized());

        server.store().userByAccount("13800000002").mustChangePwd = true;
        login("13800000002", "parent123", true);
        waitFor(() -> dialogMessage().contains("修改密码后再登录"));
    }
}
