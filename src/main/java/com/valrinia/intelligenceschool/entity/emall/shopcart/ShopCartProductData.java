/*
 * Cart line used both when reading the cart and as an element of a request. Every field, the
 * quantity included, is a string.
 */
package com.valrinia.intelligenceschool.entity.emall.shopcart;

/**
 * 购物车中的商品；批量删除只带cartId，修改数量带cartId和num
 */
public class ShopCartProductData {
    //购物车记录ID
    public String cartId;
    public String productId;
    public String productName;
    public String imgUrl;
    //单价
    public String price;
    public String skuId;
    //sku值，如 颜色:黑色;尺码XS
    public String skuValues;
    //数量
    public String num;

    public ShopCartProductData() {
    }

    /**
     * Only cartId is set and the rest stay null, so Gson leaves the other fields out of a
     * batch-delete body.
     */
    public ShopCartProductData(String cartId) {
        this.cartId = cartId;
    }

    /**
     * Sets cartId and the new quantity, so a quantity update sends just these two keys.
     */
    public ShopCartProductData(String cartId, String num) {
        this.cartId = cartId;
        this.num = num;
    }
}
