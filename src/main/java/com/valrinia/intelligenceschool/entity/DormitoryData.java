/*
 * Per-dormitory row: id, name, and int counts of total, in and out.
 */
package com.valrinia.intelligenceschool.entity;

public class DormitoryData {
    public String id;
    public String name;
    public int count;
    public int inCount;
    public int outCount;
}
