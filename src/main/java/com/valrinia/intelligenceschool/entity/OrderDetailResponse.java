/*
 * Concrete EntityResponse whose type argument, OrderData, is kept in the generic superclass.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.EntityResponse;

public class OrderDetailResponse extends EntityResponse <OrderData>{
}
