/*
 * Full record of one activity, adding phone, introduction, price and registration status to the
 * summary fields; price is held as a string.
 */
package com.valrinia.intelligenceschool.entity;

public class ActivityDetailData {
    public String id;
    public String photo;
    public String topic;
    public String type;
    public String activityTime;
    public String address;
    public String phone;
    public String introduction;
    public String chargeType;

    public String price;

    public String registerStatus;
}
