/*
 * Concrete ListResponse whose item type, OrganizationData, is kept in the generic superclass.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.ListResponse;

public class OrganizationListResponse extends
        ListResponse<OrganizationData> {
}
