/*
 * Fixes ListResponse's type parameter to ActivityTypeData for lists of activity types.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.ListResponse;

public class ActivityTypeListResponse extends ListResponse<ActivityTypeData> {
    public ActivityTypeListResponse() {
    }
}
