package com.valrinia.intelligenceschool.entity.rongyun;

import com.valrinia.intelligenceschool.net.entity.ListResponse;

/**
 * 好友列表（群成员列表也用它）
 */
public class FriendListResponse extends ListResponse<FriendData> {
}
