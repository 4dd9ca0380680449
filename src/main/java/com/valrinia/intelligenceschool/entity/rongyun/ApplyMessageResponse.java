package com.valrinia.intelligenceschool.entity.rongyun;

import com.valrinia.intelligenceschool.net.entity.ListResponse;

/**
 * 申请消息列表
 */
public class ApplyMessageResponse extends ListResponse<ApplyMessageData> {
}
