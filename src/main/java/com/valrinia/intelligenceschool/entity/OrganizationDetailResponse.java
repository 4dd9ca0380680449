/*
 * Concrete EntityResponse whose type argument, OrganizationDetailData, is kept in the generic
 * superclass.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.EntityResponse;

public class OrganizationDetailResponse extends EntityResponse<OrganizationDetailData> {
}
