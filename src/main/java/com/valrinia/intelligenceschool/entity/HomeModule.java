/*
 * Describes one home screen function entry: its code, label, icon and action, plus per-entry
 * counters. String constants list the known function codes.
 */
package com.valrinia.intelligenceschool.entity;

public class HomeModule {
    /**
     * Three distinct int values, 1 to 3. Because actionType is an int, it can be compared against
     * them with ==.
     */
    public final static int TYPE_MODULE_NATIVE = 1;
    public final static int TYPE_MODULE_APP = 2;
    public final static int TYPE_MODULE_WEB = 3;

    public String code; //功能编码
    public String name; //功能名称
    public String iconUrl; //图标地址
    public int actionType; //动作类型
    public String actionUrl; //动作地址
    public int iconId; //图标编码

    /**
     * The counters are primitive ints, so they read 0 when never assigned, never null.
     */
    public int noticeCount;
    public int classMessageCount;
    public int homeworkCount;
    public int communicationUnReadCout;

    /**
     * The codes are String constants, so matching them against the code field needs equals, not
     * ==. Spelling must match exactly, including the snake_case form of the dormitory code.
     */
    public static final String CODE_HOME_CAMERA = "camera";
    public static final String CODE_HOME_CONTACT = "contact";
    public static final String CODE_HOME_NOTICE = "notice";
    public static final String CODE_HOME_HOMEWORK = "homework";
    public static final String CODE_HOME_IM = "im";
    public static final String CODE_HOME_STUDENT_SCORE = "studentScore";
    public static final String CODE_HOME_ATTENDANCE_RECORD = "attendanceRecord";
    public static final String CODE_HOME_ATTENDANCE_STATISTIC = "attendanceStatistic";
    public static final String CODE_HOME_ABSENCE = "absence";
    public static final String CODE_HOME_STUDENT_MORAL = "studentMoral";
    public static final String CODE_HOME_TEACHER_SCORE = "teacherScore";
    public static final String CODE_HOME_TEACHER_ABSENCE = "teacherAbsence";
    public static final String CODE_HOME_TEACHER_MORAL = "teacherMoral";
    public static final String CODE_HOME_MYSCHOOL = "mySchool";
    public static final String CODE_HOME_TALENT_TEST = "talentTest";
    public static final String CODE_HOME_PAY_SERVICE = "payService";
    public static final String CODE_HOME_CLASSPLAQUE = "classplaque";
    public static final String CODE_HOME_SCHOOLBUS = "schoolBus";
    public static final String CODE_HOME_HEALTH_RECORD = "healthRecord";
    public static final String CODE_HOME_HEALTH_RECORD_MANAGER = "healthRecordManager";
    public static final String CODE_HOME_DORMITORY_ATTENDANCE = "dormitory_attendance";
}
