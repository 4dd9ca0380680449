package com.valrinia.intelligenceschool.entity.rongyun;

import com.valrinia.intelligenceschool.net.entity.EntityResponse;

/**
 * 单个用户信息
 */
public class FriendResponse extends EntityResponse<FriendData> {
}
