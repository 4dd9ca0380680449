/*
 * Concrete ListResponse subclass that fixes its element type to VideoSchoolInfoData.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.ListResponse;

public class VideoSchoolInfoListResponse extends ListResponse<VideoSchoolInfoData> {
}
