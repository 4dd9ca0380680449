/*
 * User relationship record; status and last-change time are strings, with the time in a fixed
 * minute-precision format.
 */
package com.valrinia.intelligenceschool.entity.rongyun;

/**
 * 好友关系（也用作群成员、用户信息）
 */
public class FriendData {
    public String userId;
    public String userName;
    public String portraitUri;
    //"10"：已申请，"11"：可同意，"20"：已添加，"21"：已忽略，"30"：已删除
    public String friendStatus;
    //最后更新时间 yyyy-MM-dd HH:mm
    public String lastTime;
}
