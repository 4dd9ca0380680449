/*
 * Handles a tap on a push notification. isAppRunning checks whether the app has a task, and the
 * caller then either starts the app from its launcher entry with the push payload or brings the
 * running app to the front.
 */
package com.valrinia.intelligenceschool.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * 推送点击处理：启动应用或把推送数据交给应用
 */
public class PushHelper
{
    /**
     * 应用没有在运行时点击通知：从启动页打开应用，推送数据放在"push_data_key"中
     */
    public static void openPushData(Context context, String data)
    {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The launch activity reads the payload from this extra.
        intent.putExtra("push_data_key", data);
        context.startActivity(intent);
    }

    /**
     * 把已在运行的应用切到前台
     */
    public static void openApp(Context context, String packageName)
    {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // RESET_TASK_IF_NEEDED brings the existing task to the front instead of starting a fresh
        // stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
    }

    /**
     * 是否有本应用的任务栈（界面）在运行
     */
    public static boolean isAppRunning(Context context)
    {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 tasks are checked; a task counts if its base activity belongs to this
        // package.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (task.baseActivity != null && context.getPackageName().equals(task.baseActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
