/*
 * Group record made only of public string fields, which are filled directly without setters or
 * checks.
 */
package com.valrinia.intelligenceschool.entity.rongyun;

/**
 * 群组信息
 */
public class GroupData {
    public String groupId;
    public String groupName;
    public String portraitUri;
    //群主
    public String creator;
    public String type;
    //群公告/简介
    public String introduce;
}
