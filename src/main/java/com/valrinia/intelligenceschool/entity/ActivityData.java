/*
 * Summary of one activity, the element type of ActivityListResponse; every field is a string, time
 * included.
 */
package com.valrinia.intelligenceschool.entity;

public class ActivityData {
    public String id;
    public String photo;
    public String topic;
    public String type;
    public String city;
    public String activityTime;
    public String address;
    public String chargeType;
}
