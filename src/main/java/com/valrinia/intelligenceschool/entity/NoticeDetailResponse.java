/*
 * Concrete EntityResponse whose type argument, Notice, is kept in the generic superclass.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.EntityResponse;

public class NoticeDetailResponse extends EntityResponse<Notice> {
}
