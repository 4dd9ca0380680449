/*
 * Concrete ListResponse whose item type, Notice, is kept in the generic superclass.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.ListResponse;

public class NoticeListResponse extends
        ListResponse<Notice> {
}
