/*
 * One card swipe entry: user, temperature, action type, time and replacing user id, with a preset
 * default photo.
 */
package com.valrinia.intelligenceschool.entity;

public class SwipeCardInfo {

    public String photo="http://files.example/FoAA537M0rI2xdMw2aSW4yQGJJBN";

    public String userName;
    public String temperature;
    public String actionType;
    public String createTime;

    public String replaceUserId;
}
