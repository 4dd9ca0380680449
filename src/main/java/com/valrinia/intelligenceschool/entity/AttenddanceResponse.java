/*
 * Fixes EntityResponse's type parameter to SwipeCardInfo for attendance responses.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.EntityResponse;

public class AttenddanceResponse extends EntityResponse<SwipeCardInfo> {
    public AttenddanceResponse() {
    }
}
