/*
 * Home screen menu configuration held as parallel arrays. The entry at index i in menuKeys,
 * menuIcons and menuTitles describes the same menu item, and each array has 13 entries.
 * menuKeysWithScore matches menuKeys position by position except for the last key. Any menu added,
 * removed or reordered must be changed at the same index in every array, or keys, icons and titles
 * will be paired wrongly.
 */
package com.valrinia.intelligenceschool.util;

import com.valrinia.intelligenceschool.R;

public class HomeMenuConfig
{
    /**
     * The last key is "score"; the alternative key list uses "studentScore" at that index instead.
     */
    public static final String[] menuKeys = {
        "mySchool",
        "notice",
        "homework",
        "attendanceRecord",
        "attendanceStatistic",
        "im",
        "contact",
        "absence",
        "camera",
        "payService",
        "classplaque",
        "schoolBus",
        "score"
    };
    
    /**
     * Drawable for the key at the same index, so this array's order must follow menuKeys exactly.
     */
    public static final int[] menuIcons = {
            R.drawable.home_school_icon,
            R.drawable.home_announcement_icon,
            R.drawable.hone_homework_icon,
            R.drawable.home_check_icon,
            R.drawable.home_teacher_check_icon,
            R.drawable.home_communication_icon,
            R.drawable.home_contact_icon,
            R.drawable.home_absence_icon,
            R.drawable.home_videoonline_icon,
            R.drawable.home_servicepay_icon,
            R.drawable.home_class_plaque_icon,
            R.drawable.home_schoolbus_icon,
            R.drawable.home_score_icon
        };

    /**
     * Display title for the key at the same index, in the same order as menuKeys and menuIcons.
     */
    public static final String[] menuTitles = {
            "我的学校",
            "公告",
            "作业",
            "考勤记录",
            "考勤管理",
            "家校沟通",
            "通讯录",
            "请假申请",
            "视讯在线",
            "服务缴费",
            "班牌管理",
            "校车轨迹",
            "考试成绩"
    };

    /**
     * 菜单键配置，成绩菜单使用 studentScore
     */
    public static final String[] menuKeysWithScore = {
            "mySchool",
            "notice",
            "homework",
            "attendanceRecord",
            "attendanceStatistic",
            "im",
            "contact",
            "absence",
            "camera",
            "payService",
            "classplaque",
            "schoolBus",
            "studentScore"
    };
}
