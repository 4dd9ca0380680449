/*
 * Fields keep capitalised names, unlike the other holders; Traces holds TraceData entries, and
 * Success is a String, not a boolean.
 */
package com.valrinia.intelligenceschool.entity.emall;

import java.util.ArrayList;

/**
 * 物流信息
 */
public class LogisticsData {
    public String State;
    public String LogisticCode;
    public String ShipperCode;
    public String Success;
    public String ShipperName;
    public ArrayList<TraceData> Traces;
    public String SendTime;
}
