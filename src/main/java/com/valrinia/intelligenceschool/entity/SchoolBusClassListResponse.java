/*
 * Concrete ListResponse whose item type, SchoolBusClassData, is kept in the generic superclass.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.ListResponse;

public class SchoolBusClassListResponse extends
        ListResponse<SchoolBusClassData> {
}
