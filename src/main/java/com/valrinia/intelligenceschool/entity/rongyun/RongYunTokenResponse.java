package com.valrinia.intelligenceschool.entity.rongyun;

import com.valrinia.intelligenceschool.net.entity.EntityResponse;

/**
 * 融云token
 */
public class RongYunTokenResponse extends EntityResponse<RongYunToken> {
}
