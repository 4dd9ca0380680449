/*
 * One user in a notice's sign lists, with identity, photo, sign time and sign path.
 */
package com.valrinia.intelligenceschool.entity;

public class NoticeSignUserData {

    public String userId;
    public String userName;
    public String headPhoto;
    public String signTime;
    public String signPath;

}
