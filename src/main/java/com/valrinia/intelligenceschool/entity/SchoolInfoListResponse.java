/*
 * Concrete ListResponse whose item type, SchoolInfoData, is kept in the generic superclass.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.ListResponse;

public class SchoolInfoListResponse extends
        ListResponse<SchoolInfoData> {
}
