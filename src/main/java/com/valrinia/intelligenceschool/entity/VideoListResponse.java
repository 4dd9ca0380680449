/*
 * Concrete ListResponse subclass that fixes its element type to VideoData.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.ListResponse;

public class VideoListResponse extends ListResponse<VideoData> {
}
