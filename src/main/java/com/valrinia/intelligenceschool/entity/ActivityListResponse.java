/*
 * Fixes ListResponse's type parameter to ActivityData for lists of activity summaries.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.ListResponse;

public class ActivityListResponse extends ListResponse<ActivityData> {
    public ActivityListResponse() {
    }
}
