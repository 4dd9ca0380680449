package com.valrinia.intelligenceschool.entity.rongyun;

import com.valrinia.intelligenceschool.net.entity.ListResponse;

/**
 * 我的群组列表
 */
public class GroupListResponse extends ListResponse<GroupData> {
}
