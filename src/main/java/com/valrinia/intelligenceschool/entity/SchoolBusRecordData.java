/*
 * Bus records paired with an int end flag and a latest time.
 */
package com.valrinia.intelligenceschool.entity;

import java.util.ArrayList;

public class SchoolBusRecordData {

    public int isEnd;
    public String latestTime;
    public ArrayList<BusRecordData> schoolBusRecordList;

}
