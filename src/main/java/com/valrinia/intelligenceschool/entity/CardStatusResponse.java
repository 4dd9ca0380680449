/*
 * Fixes EntityResponse's type parameter to CardStatusData for card status responses.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.EntityResponse;

public class CardStatusResponse extends EntityResponse<CardStatusData> {
    public CardStatusResponse() {
    }
}
