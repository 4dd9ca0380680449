/*
 * EntityResponse subclass whose payload is a plain String, with no wrapper type.
 */
package com.valrinia.intelligenceschool.entity.emall;

import com.valrinia.intelligenceschool.net.entity.EntityResponse;

public class StringResponse extends EntityResponse<String> {
}
