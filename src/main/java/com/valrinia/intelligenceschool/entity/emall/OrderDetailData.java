package com.valrinia.intelligenceschool.entity.emall;

import java.util.ArrayList;

public class OrderDetailData {
    //订单编号
    public String orderNo;
    //学校名称
    public String orgId;
    public String orgName;
    //订单的详细信息列表
    public ArrayList<ProductData> details;
    //订单状态（paying待支付,paid已支付,consigned 已发货,received 已收货,commented 已评价,closed 已关闭）
    //			当服务或者商品都支付了待开课：
    //			1、支付了商品，但没有申请售后或者退货
    //			3、当支付了服务，但需要将商品都支付的才能在待开课出现
    //			注意：当订单中没有服务时，已支付和待开课都是 已支付，待开课
    public String orderStatus;

	    /**
	     * Amounts are cent strings, e.g. "2350" is 23.50 yuan; parse before arithmetic.
	     */
	    public String fare;//邮费【单位分】
	    public String amountPayable;//应付总额【单位分】
	    public String amountReal;//实付总额【单位分】
	    public String createTime;//订单的创建时间
	    public String payTime;//订单支付时间
	    public String payType;//12微信支付
	    /**
	     * receipt and service stay null until set; check both before reading fields.
	     */
	    public ReceiptsData receipt;//账单地址对象
	    public ServiceData service;//服务对象
}
