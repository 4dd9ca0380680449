/*
 * Classifies shop products by sort-id string. Each check is a plain list-membership or equality
 * test, so a null or unknown id gives false.
 */
package com.valrinia.intelligenceschool.util;

import java.util.Arrays;
import java.util.List;

/**
 * 商城商品分类判断。分类ID：服务类"2"（子类"21"、"22"）与天赋测评"30"（子类"31"、"32"）
 * 走服务详情页、不能再次购买、支付后可测评；"3"课程、"4"培训、"5"其他；
 * 以上子类及"3"、"4"、"5"都没有普通商品详情页（见OrderDetailActivity）。
 */
public class ProductTypeUtil
{
    /**
     * Every special id is also a service id, so isSpecialSort implies isServiceSort but not the
     * reverse: "21" is a service id but not a special one.
     */
    private static final List<String> SPECIAL_SORTS = Arrays.asList("30", "31", "32");

    private static final List<String> SERVICE_SORTS = Arrays.asList("2", "21", "22", "30", "31", "32");

    /**
     * 服务类商品（含天赋测评）
     */
    public static boolean isServiceSort(String sortId)
    {
        return SERVICE_SORTS.contains(sortId);
    }

    /**
     * 特殊分类：天赋测评，孩子列表取自家长（/school/findChildren），支付时带上sortId
     */
    public static boolean isSpecialSort(String sortId)
    {
        return SPECIAL_SORTS.contains(sortId);
    }

    public static boolean isCourseSort(String sortId)
    {
        return "3".equals(sortId);
    }

    public static boolean isTrainingSort(String sortId)
    {
        return "4".equals(sortId);
    }

    public static boolean isOtherSort(String sortId)
    {
        return "5".equals(sortId);
    }

    /**
     * 可测评的商品：服务类商品
     */
    public static boolean isEvaluable(String sortId)
    {
        // Uses the same set as isServiceSort, e.g. "22" and "31" are evaluable and "3" is not.
        return isServiceSort(sortId);
    }
}
