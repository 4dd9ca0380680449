/*
 * One tracking step in LogisticsData.Traces, holding an accept time and station.
 */
package com.valrinia.intelligenceschool.entity.emall;

/**
 * 物流跟踪类
 */
public class TraceData {
    public String AcceptTime;
    public String AcceptStation;
}
