/*
 * Resets a password through the forgot-password screen and then logs in with the new one. The
 * verification code is read from SMSSDK's record of the last code sent to the number under country
 * code 86. The test waits until that record exists before typing the code.
 */
package com.valrinia.intelligenceschool.module.login;

import android.content.Intent;
import android.widget.EditText;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.session.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.smssdk.SMSSDK;

import static org.junit.Assert.assertEquals;

public class RegisterAndFindPwdActivityTest extends AppTestBase
{
    @Test
    public void resetPasswordThenLoginWithTheNewOne() throws Exception
    {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvForgetPwd).performClick();
        Intent intent = waitForStart(RegisterAndFindPwdActivity.class);
        RegisterAndFindPwdActivity activity = Robolectric.buildActivity(RegisterAndFindPwdActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.etAccount)).setText("13800000003");
        ((EditText) activity.findViewById(R.id.etPhone)).setText("13800000003");
        activity.findViewById(R.id.btnGetVerificationCode).performClick();
        // The code is recorded when the request is made, so waiting for a non-null value means the
        // send has happened.
        waitFor(() -> SMSSDK.getSentCode("86", "13800000003") != null);
        ((EditText) activity.findViewById(R.id.etVerificationCode)).setText(SMSSDK.getSentCode("86", "13800000003"));
        ((EditText) activity.findViewById(R.id.etPwd)).setText("newpass789");
        activity.findViewById(R.id.btnOK).performClick();
        waitFor(activity::isFinishing);

        // Once the screen finishes, the store holds the new password, and a login with it is
        // expected to succeed.
        assertEquals("newpass789", server.store().userByAccount("13800000003").password);
        waitFor(login("13800000003", "newpass789", true)::isFinishing);
        assertEquals("2002", UserSession.getInstance().getLoginUser().userId);
    }
}
