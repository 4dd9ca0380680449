/*
 * One attendance zone type with the users in and out of it; serializing it also requires LoginUser
 * to be Serializable.
 */
package com.valrinia.intelligenceschool.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class AttendanceTypeData implements Serializable {
    public int zoneTypeId;
    public String zoneTypeName;

    public ArrayList<LoginUser> inUserList;
    public ArrayList<LoginUser> outUserList;
}
