package com.valrinia.intelligenceschool.entity.rongyun;

import com.valrinia.intelligenceschool.net.entity.EntityResponse;

/**
 * 群组信息
 */
public class GroupInfoResponse extends EntityResponse<GroupData> {
}
