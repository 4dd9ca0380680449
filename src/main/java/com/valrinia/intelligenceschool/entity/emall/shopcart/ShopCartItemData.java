/*
 * One shop's cart lines; toJson turns the whole object, list included, into a request body.
 */
package com.valrinia.intelligenceschool.entity.emall.shopcart;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 购物车中一个店铺的商品；更新/删除购物车时也用它包装商品列表作为请求体
 */
public class ShopCartItemData {
    //店铺（机构）ID
    public String orgId;
    //店铺（机构）名称
    public String orgName;
    //店铺下的商品
    public ArrayList<ShopCartProductData> list;

    /**
     * Creates a new Gson on each call; by Gson's default, null fields such as an unset orgName are
     * left out of the JSON.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
