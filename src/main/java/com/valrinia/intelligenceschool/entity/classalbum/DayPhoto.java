/*
 * Pairs a date string with the Photo list for that day; the constructor sets both fields, which
 * stay public alongside their getters and setters.
 */
package com.valrinia.intelligenceschool.entity.classalbum;

import java.util.List;

/**
 * 某天对应的class_photo列表
 */
public class DayPhoto {
    /**
     * 日期
     */
    public String time;
    /**
     * 对应的图片列表
     */
    public List<Photo> dayPhotoList;

    /**
     * Keeps the given list reference as is, so later changes to that list show here.
     */
    public DayPhoto(String time, List<Photo> dayPhotoList) {
        this.time = time;
        this.dayPhotoList = dayPhotoList;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<Photo> getDayPhotoList() {
        return dayPhotoList;
    }

    public void setDayPhotoList(List<Photo> dayPhotoList) {
        this.dayPhotoList = dayPhotoList;
    }

    @Override
    public String toString() {
        // Embeds the list's own toString, so the output grows with the photo count.
        return "DayPhoto{" +
                "time='" + time + '\'' +
                ", dayPhotoList=" + dayPhotoList +
                '}';
    }
}
