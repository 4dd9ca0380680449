/*
 * Brief school record: id, name, type, address, summary, city and cover photo, all as Strings.
 */
package com.valrinia.intelligenceschool.entity;

public class SchoolInfoData {

    public String schoolId;
    public String schoolName;
    public String schoolType;
    public String address;
    public String summary;
    public String city;


    public String adPhoto;
}
