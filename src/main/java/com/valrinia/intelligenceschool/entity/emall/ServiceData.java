/*
 * Service attached to an order detail, with the student name and the start and end times.
 */
package com.valrinia.intelligenceschool.entity.emall;

public class ServiceData {
    //学员名
    public String studentName;
    //开始时间
    public String startTime;
    //结束时间
    public String endTime;

}
