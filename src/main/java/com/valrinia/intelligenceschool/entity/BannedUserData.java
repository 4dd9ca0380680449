/*
 * A banned user's id, name, portrait and time, all held as strings.
 */
package com.valrinia.intelligenceschool.entity;

public class BannedUserData {
    public String userId;
    public String time;
    public String userName;
    public String portraitUri;
}
