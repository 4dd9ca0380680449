/*
 * Concrete EntityResponse subclass that fixes its payload type to VideoVisibleData.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.EntityResponse;

public class VideoVisibleResponse extends EntityResponse<VideoVisibleData> {
}
