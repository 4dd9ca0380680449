/*
 * Fixes ListResponse's type parameter to AbsenceData for absence-record lists.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.ListResponse;

public class AbsenceListResponse extends ListResponse<AbsenceData> {
    public AbsenceListResponse() {
    }
}
