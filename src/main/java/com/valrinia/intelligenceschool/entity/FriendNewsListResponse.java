/*
 * Fixes ListResponse's type argument to FriendNewsData, which this subclass's generic superclass
 * keeps.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.ListResponse;

public class FriendNewsListResponse extends
        ListResponse<FriendNewsData> {
}
