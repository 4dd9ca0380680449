/*
 * Tears down a signed-in session in a fixed order. It logs out of the messaging manager, finishes
 * its activities, and stops the push service. It then clears the stored token and account flag,
 * and resets the in-memory session to a placeholder user. Finally it broadcasts completion so
 * other components can react.
 */
package com.valrinia.intelligenceschool.util;

import android.content.Context;
import android.content.Intent;

import com.valrinia.intelligenceschool.app.EleedaApplication;
import com.valrinia.intelligenceschool.app.RongManager;
import com.valrinia.intelligenceschool.entity.LoginUser;
import com.valrinia.intelligenceschool.session.UserSession;
import com.igexin.sdk.PushManager;

public class LogoutHelper {

    public static void logout(Context context)
    {
        RongManager.getInstance().logout(true);
        RongManager.getInstance().finishAllActivities();
        PushManager.getInstance().stopService(EleedaApplication.getAppContext());

        // The token is emptied and loginAccount is set to "0" in the same preference file that
        // PreferenceUtils reads.
        PreferenceUtils.putValue(EleedaApplication.getAppContext(), "token", "");
        PreferenceUtils.putValue(EleedaApplication.getAppContext(), "loginAccount", "0");

        // A blank user of type 200 replaces the real one, so session readers get a non-null user
        // after logout.
        LoginUser logonUser = new LoginUser("", "");
        logonUser.userType = 200;
        UserSession.getInstance().setInitialized(false);
        UserSession.getInstance().setLoginUser(logonUser);
        UserSession.getInstance().setHeadTeacherData(null);
        UserSession.getInstance().setHomeModules(null);

        //发送账号在其他设备登录及退出完成的广播
        context.sendBroadcast(new Intent("action_account_login_other_device"), "com.eleeda.define.permission.broadcast.receiver");
        // Both broadcasts are limited to receivers holding the custom permission. They are sent
        // last, so any receiver sees the session already cleared.
        context.sendBroadcast(new Intent("action_logout_complete"), "com.eleeda.define.permission.broadcast.receiver");

    }
}
