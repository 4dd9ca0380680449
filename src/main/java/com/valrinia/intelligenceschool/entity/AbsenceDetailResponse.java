/*
 * Fixes EntityResponse's type parameter to AbsenceData for single absence-record responses.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.EntityResponse;

public class AbsenceDetailResponse extends EntityResponse<AbsenceData> {

    public AbsenceDetailResponse() {
    }
}
