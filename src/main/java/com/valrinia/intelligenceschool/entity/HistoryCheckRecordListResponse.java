/*
 * Concrete ListResponse whose item type, HistoryCheckRecordData, is kept in the generic
 * superclass.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.ListResponse;

public class HistoryCheckRecordListResponse extends ListResponse<HistoryCheckRecordData> {
}
