/*
 * Groups the home screen payload: a swipe card summary, a rolling news list, an ad list and unread
 * message counts.
 */
package com.valrinia.intelligenceschool.entity;

import java.util.ArrayList;

/**
 * 首页
 */

public class HomeData {
    public SwipeCardInfo swipeCardInfo;
    public ArrayList<RollingNews> rollingNews;
    public ArrayList<Advertise> ad;
    public MessageTip messageTip;

    /**
     * Separate from the top-level SwipeCardInfo class, which has different fields, so check
     * imports when editing either.
     */
    public static class SwipeCardInfo {
        public String photo;
        public String userName;
        public String gradeClassName;
        public String temperature;
        public String status;
        public String createTime;
    }

    public static class RollingNews {
        public String id;
        public String text;
        public String type;
        public String url;
    }

    public static class Advertise {
        public String id;
        public String type;
        public String url;
    }

    /**
     * These counts are Strings, unlike the int counters on HomeModule, so they need parsing before
     * any arithmetic.
     */
    public static class MessageTip {
        public String noticeCount;
        public String classMessageCount;
        public String homeworkCount;
    }
}
