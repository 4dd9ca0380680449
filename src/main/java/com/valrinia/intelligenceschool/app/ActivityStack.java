/*
 * Keeps a process-wide, lazily created stack of open activities so screens can be pushed as they
 * open and finished one at a time, all at once, or all but one. The stack is a static field shared
 * by every caller, and it is created in getInstance, so getInstance must run before any other
 * method. The finishing methods take an activity off the stack before calling finish on it.
 */
package com.valrinia.intelligenceschool.app;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity栈管理类，单例
 */
public class ActivityStack {

    private static ActivityStack instance = null;

    private static Stack<Activity> activities = null;

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        // The stack is created here rather than where it is declared, so push and the finish
        // methods depend on getInstance having been called first.
        if (activities == null) {
            activities = new Stack<>();
        }
        return instance;
    }

    /**
     * 入栈
     * @param activity
     */
    public void push(Activity activity) {
        activities.add(activity);
    }

    /**
     * 获取栈顶activity
     * @return
     */
    public Activity currentActivity() {
        // Returns the most recently pushed activity; on an empty stack lastElement throws
        // NoSuchElementException.
        Activity activity = activities.lastElement();
        return activity;
    }

    /**
     * 出栈
     * @param activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            // Only an activity still on the stack is finished, so calling this twice for the same
            // activity finishes it once.
            if (activities.contains(activity)) {
                activities.remove(activity);
                activity.finish();
            }
        }
    }

    /**
     * 结束所有activity
     */
    public void finishAllActivities() {
        // Every entry is finished in push order and the stack is cleared afterwards, not entry by
        // entry during the loop.
        int size = activities.size();
        for (int i = 0; i < size; i++) {
            if (null != activities.get(i)) {
                activities.get(i).finish();
            }
        }
        activities.clear();
    }

    /**
     * 关闭除了指定Activity以外的全部Activity
     * @param cls
     */
    public void finishAllExcept(Activity cls) {
        // Matches are collected first and removed in a second pass, because removing inside the
        // indexed loop would shift later entries.
        Stack<Activity> remove = new Stack<>();
        for (int i = 0, size = activities.size(); i < size; i++) {
            if (null != activities.get(i) && !(cls.equals(activities.get(i)))) {
                remove.add(activities.get(i));
            }
        }
        for (Activity activity : remove) {
            activities.remove(activity);
            activity.finish();
        }

    }

    /**
     * 结束所有activity
     */
    public void finishAllQuietly() {
        // Exceptions are swallowed; if one is thrown, the clear in finishAllActivities is not
        // reached and the stack keeps its entries.
        try {
            finishAllActivities();
        } catch (Exception e) {
        }
    }

}
