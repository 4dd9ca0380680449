/*
 * Makes an Activity's layout root pad itself for the status bar when content is drawn beneath it.
 */
package com.valrinia.intelligenceschool.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Activity辅助方法
 */
public class ActivityUtils
{
    /**
     * 内容延伸到透明状态栏下时（见BaseActivity），让布局根视图留出状态栏高度
     */
    public static void fitStatusBar(Activity activity)
    {
        // Child 0 of android.R.id.content is the layout passed to setContentView, so this must run
        // after that call; before it the child is null and nothing changes.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View rootView = content.getChildAt(0);
        if (rootView != null) {
            rootView.setFitsSystemWindows(true);
        }
    }
}
