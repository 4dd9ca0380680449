/*
 * Fixes ListResponse's type parameter to BannedUserData for lists of banned users.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.ListResponse;

public class BannedUserListResponse extends ListResponse<BannedUserData> {
    public BannedUserListResponse() {
    }
}
