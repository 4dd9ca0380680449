/*
 * Result of creating an order: the order number and the amount payable, both Strings.
 */
package com.valrinia.intelligenceschool.entity.emall;

public class CreateOrderResultData {

    public String orderNo;
    public String amountPayable;

}
