/*
 * One order in a list, with its number, organisation, product lines and status, and its money
 * amounts kept as String values in fen.
 */
package com.valrinia.intelligenceschool.entity.emall;

import java.util.ArrayList;

/**
 * 订单列表
 */
public class OrderData {
    //订单编号
    public String orderNo;
    //学校名称
    public String orgId;
    public String orgName;
    //商品列表
    public ArrayList<ProductData> details;
    //订单状态
    public String orderStatus;
    //邮费【单位分】
    public String fare;
    //应付总额【单位分】
    public String amountPayable;
    //实付总额【单位分】
    public String amountReal;
}
