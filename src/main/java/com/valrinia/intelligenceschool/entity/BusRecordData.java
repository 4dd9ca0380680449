/*
 * One device record with a time and coordinates held as strings.
 */
package com.valrinia.intelligenceschool.entity;

public class BusRecordData {
    public String id;
    public String createTime;
    public String latitude;
    public String longitude;
    public String deviceId;
}
