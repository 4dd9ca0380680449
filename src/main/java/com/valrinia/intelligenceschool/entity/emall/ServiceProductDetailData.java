package com.valrinia.intelligenceschool.entity.emall;

/**
 * Fixed-width yyyy-MM-dd dates order correctly by plain string comparison; price is in cents.
 */
public class ServiceProductDetailData {
    //商品名
    public String productName;
    //服务sku，用于查询可选课程，功能室等
    public String skuId;
    //开始时间【yyyy-MM-dd】
    public String startTime;
    //结束时间【yyyy-MM-dd】
    public String endTime;
    //服务学校ID（与当前登录用户所在的学校ID匹配）
    public String schoolId;
    //服务学校名
    public String schoolName;
    //服务机构【学校的主体机构】
    public String orgId;
    //服务机构名
    public String orgName;
    //介绍
    public String bewrite;
    //图片
    public String imgUrl;
    //价格【单位分】
    public String price;
}
