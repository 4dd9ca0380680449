/*
 * Concrete EntityResponse whose type argument, LoginUser, is kept in the generic superclass.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.EntityResponse;

public class LoginUserResponse extends
        EntityResponse<LoginUser> {
}
