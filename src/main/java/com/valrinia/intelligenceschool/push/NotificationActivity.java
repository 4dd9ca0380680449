/*
 * Opened when a push notification is tapped. It reads the raw payload from "push_data_key", checks
 * how many activities run in the most recent task, and then either opens the payload's target or
 * brings the app forward; in both cases it finishes at once.
 */
package com.valrinia.intelligenceschool.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.valrinia.intelligenceschool.util.PushHelper;

public class NotificationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String data = this.getIntent().getStringExtra("push_data_key");

        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // The first entry of getRunningTasks is the most recent task, the one holding this
        // activity.
        ActivityManager.RunningTaskInfo runningTaskInfo = am.getRunningTasks(100).get(0);

        int numRunning = runningTaskInfo.numRunning;

        Log.i("NotificationActivity", "numRunning="+numRunning);

        // A count of 1 means this activity runs alone in its task, so the payload is opened
        // directly; otherwise the app is brought forward by its package name.
        if(numRunning==1){
            PushHelper.openPushData(this,data);
            this.finish();
        }else{
            PushHelper.openApp(this,this.getPackageName());
            this.finish();
        }

    }
}
