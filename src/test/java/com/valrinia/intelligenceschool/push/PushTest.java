/*
 * Follows one push message from login to opening the app. The transmitted payload is run through
 * every service start it causes. It must then show as a notification whose text is the payload's
 * msg. Replaying the notification's tap must start WelcomeActivity with the whole payload as an
 * extra.
 */
package com.valrinia.intelligenceschool.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.PushManager;
import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.module.welcome.WelcomeActivity;
import com.valrinia.intelligenceschool.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase
{
    @Test
    public void aPushBecomesANotificationThatOpensTheApp() throws Exception
    {
        Context app = RuntimeEnvironment.getApplication();
        login("13800000002", "parent123", true);
        // Waits until login has started at least one service, so the push is sent only after that.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        String payload = "{\"type\":1,\"msg\":\"明天上午九点开家长会\"}";
        PushManager.getInstance().pushTransmitMessage(payload.getBytes("UTF-8"));
        // Robolectric records started services without running them, so each queued intent is
        // handled here by hand. The loop repeats until no intent is left, because handling one may
        // queue another.
        Intent delivery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (delivery != null) {
            Robolectric.buildIntentService(EleedaIntentService.class, delivery).create().handleIntent();
            delivery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("明天上午九点开家长会", shadowOf(notification).getContentText().toString());

        // By this point a client_id must have been saved.
        assertFalse(((String) PreferenceUtils.getValue(app, "client_id", "")).isEmpty());
        // The intent saved inside the notification's PendingIntent is what a tap would send.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // Gives the shadow ActivityManager one task with numRunning 1 before NotificationActivity
        // is built from the tap intent.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numRunning = 1;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Robolectric.buildActivity(NotificationActivity.class, tap).setup();
        Intent opened = waitForStart(WelcomeActivity.class);
        // The extra must hold the raw JSON payload, not only its msg text.
        assertEquals(payload, opened.getStringExtra("push_data_key"));
    }
}
