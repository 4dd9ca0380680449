/*
 * Splits a notice's users into two lists: those who have signed and those who have not.
 */
package com.valrinia.intelligenceschool.entity;

import java.util.ArrayList;

public class NoticeSignData {

    public ArrayList<NoticeSignUserData> signUserList;
    public ArrayList<NoticeSignUserData> noSignUserList;

}
