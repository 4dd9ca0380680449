package com.valrinia.intelligenceschool.entity.emall.submit_order;

import com.valrinia.intelligenceschool.net.entity.EntityResponse;

/**
 * 订单结算结果
 */
public class SubmitOrderDetailResponse extends EntityResponse<SubmitOrderDetailData> {
}
