/*
 * Concrete EntityResponse whose type argument, QiNiuTokenData, is kept in the generic superclass.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.EntityResponse;

public class QiNiuTokenResponse extends
        EntityResponse<QiNiuTokenData> {
}
