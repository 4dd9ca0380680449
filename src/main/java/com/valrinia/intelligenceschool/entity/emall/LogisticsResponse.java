package com.valrinia.intelligenceschool.entity.emall;

import com.valrinia.intelligenceschool.net.entity.EntityResponse;

/**
 * 对应的物流信息
 */
public class LogisticsResponse extends EntityResponse<LogisticsData> {

}
