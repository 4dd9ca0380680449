/*
 * Plain data holder for one absence record: the student, the absence period and type, and the
 * checker's note and status; every field is a public string, times included.
 */
package com.valrinia.intelligenceschool.entity;

public class AbsenceData {
    public String id;

    public String studentUserId;
    public String studentNickName;
    public String studentPhoto;

    public String beginTime;
    public String endTime;
    public String createTime;
    public String updateTime;
    public String type;
    public String absenceNote;

    public String checkUserId;
    public String checkUserNickName;
    public String checkUserPhoto;
    public String checkNote;
    public String status;
}
