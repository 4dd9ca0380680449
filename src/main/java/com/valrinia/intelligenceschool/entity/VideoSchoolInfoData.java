/*
 * Holds one school's name and id together with its list of VideoChildData entries.
 */
package com.valrinia.intelligenceschool.entity;

import java.util.List;

/**
 * 学校班级列表的数据
 */
public class VideoSchoolInfoData {
    public String schoolName;
    public String schoolId;
    public List<VideoChildData> list;

}
