/*
 * Concrete ListResponse whose item type, SwipeCardInfo, is kept in the generic superclass.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.ListResponse;

public class SwipeCardInfoListResponse extends
        ListResponse<SwipeCardInfo> {
}
