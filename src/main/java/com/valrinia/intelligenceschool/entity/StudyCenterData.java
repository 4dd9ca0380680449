/*
 * Holds the study center payload: lists of ads, activities, articles and schools, with each item
 * type nested here.
 */
package com.valrinia.intelligenceschool.entity;

import java.util.ArrayList;

public class StudyCenterData {
    public ArrayList<AdvertiseData> adList;
    public ArrayList<ActivityData> activityList;
    public ArrayList<ArticleData> articleList;
    public ArrayList<SchoolInfo> schoolInfoList;

    /**
     * The four item types are non-static inner classes. Each instance holds a reference to an
     * enclosing StudyCenterData and cannot be created without one.
     */
    public class AdvertiseData {
        public String id;
        public String moduleId;
        public String photo;
        public String text;
        public String url;
    }

    public class ActivityData {
        public String id;
        /**
         * The field initializer gives address a fixed non-null default. That value remains only if
         * the initializer runs and nothing later overwrites the field.
         */
        public String address = "haha";
        public String topic;
        public String activityTime;
        /**
         * 图片网址[多张图片；分割]
         *
         */
        public String photo;
        public String areaCode;
    }

    public class ArticleData {
        public String id;
        public String title;
        /**
         * 摘要
         */
        public String summary;
        /**
         * 点击数量
         */
        public String clickCount;
        public String createTime;
        public String photo;
    }

    public class SchoolInfo {
        public String id;
        public String schoolName;
        public String adPhoto;
    }
}
