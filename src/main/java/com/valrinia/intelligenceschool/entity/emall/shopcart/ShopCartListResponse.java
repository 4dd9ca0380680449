package com.valrinia.intelligenceschool.entity.emall.shopcart;

import com.valrinia.intelligenceschool.net.entity.ListResponse;

/**
 * 购物车列表，按店铺分组
 */
public class ShopCartListResponse extends ListResponse<ShopCartItemData> {
}
