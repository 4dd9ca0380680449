/*
 * Concrete ListResponse whose item type, LoginUser, is kept in the generic superclass.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.ListResponse;

public class LoginUserListResponse extends
        ListResponse<LoginUser> {
}
