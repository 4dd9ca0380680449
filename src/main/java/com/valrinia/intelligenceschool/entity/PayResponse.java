/*
 * Concrete EntityResponse whose type argument, PayData, is kept in the generic superclass.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.EntityResponse;

public class PayResponse extends EntityResponse <PayData>{
}
