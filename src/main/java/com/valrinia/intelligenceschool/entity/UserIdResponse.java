/*
 * EntityResponse whose payload type is a plain String rather than a data class.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.EntityResponse;

public class UserIdResponse extends
        EntityResponse<String> {
}
