/*
 * Concrete EntityResponse whose type argument, SchoolBusRecordData, is kept in the generic
 * superclass.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.EntityResponse;

public class SchoolBusRecordResponse extends
        EntityResponse<SchoolBusRecordData> {
}
