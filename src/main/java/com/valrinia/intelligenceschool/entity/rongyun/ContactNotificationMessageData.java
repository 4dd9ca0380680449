/*
 * Holds the initiator's name from a notification's extra data; there is no setter, so the field is
 * filled only by direct field assignment.
 */
package com.valrinia.intelligenceschool.entity.rongyun;

/**
 * 联系人通知消息extra中的数据
 */
public class ContactNotificationMessageData {
    //发起人名称
    private String sourceUserName;

    public String getSourceUserName() {
        return sourceUserName;
    }
}
