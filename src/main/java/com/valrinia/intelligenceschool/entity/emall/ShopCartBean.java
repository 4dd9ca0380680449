/*
 * Cart model in which every shop's lines sit in one flat list. The nested CartlistBean carries
 * both product fields and shop fields, so a shop header is drawn from one of its rows instead of a
 * separate object.
 */
package com.valrinia.intelligenceschool.entity.emall;

/**
 * 购物车列表的数据模型，每个CartlistBean是一行商品
 */
public class ShopCartBean {

    /**
     * One product line in the cart. Every line repeats its shop's id and name, which lets a flat
     * list of lines be shown grouped by shop.
     */
    public static class CartlistBean {
        private String cartId;
        private String shopId;
        private String shopName;
        private String productId;
        private String productName;
        /**
         * Price stays a string as received; parse it before any arithmetic such as a line total.
         */
        private String price;
        private String defaultPic;
        private String skuId;
        private String skuValues;
        /**
         * Quantity currently in the cart. tempNum holds an edited value separately, so an edit can
         * be dropped simply by leaving num unchanged.
         */
        private int num;
        /**
         * 编辑中的数量
         */
        private int tempNum;
        /**
         * 1：该店铺的第一行（显示店铺头），2：同一店铺的后续行
         */
        private int isFirst;
        /**
         * Whether this line is ticked; isShopSelect keeps the shop-level tick separately on the
         * same line.
         */
        private boolean isSelect;
        private boolean isShopSelect;

        public String getCartId() {
            return cartId;
        }

        public void setCartId(String cartId) {
            this.cartId = cartId;
        }

        public String getShopId() {
            return shopId;
        }

        public void setShopId(String shopId) {
            this.shopId = shopId;
        }

        public String getShopName() {
            return shopName;
        }

        public void setShopName(String shopName) {
            this.shopName = shopName;
        }

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getDefaultPic() {
            return defaultPic;
        }

        public void setDefaultPic(String defaultPic) {
            this.defaultPic = defaultPic;
        }

        public String getSkuId() {
            return skuId;
        }

        public void setSkuId(String skuId) {
            this.skuId = skuId;
        }

        public String getSkuValues() {
            return skuValues;
        }

        public void setSkuValues(String skuValues) {
            this.skuValues = skuValues;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public int getTempNum() {
            return tempNum;
        }

        public void setTempNum(int tempNum) {
            this.tempNum = tempNum;
        }

        public int getIsFirst() {
            return isFirst;
        }

        public void setIsFirst(int isFirst) {
            this.isFirst = isFirst;
        }

        /**
         * The getter and setter names differ (getIsSelect and setSelect, likewise getIsShopSelect
         * and setShopSelect), so callers must use both names exactly as they stand.
         */
        public boolean getIsSelect() {
            return isSelect;
        }

        public void setSelect(boolean isSelect) {
            this.isSelect = isSelect;
        }

        public boolean getIsShopSelect() {
            return isShopSelect;
        }

        public void setShopSelect(boolean isShopSelect) {
            this.isShopSelect = isShopSelect;
        }
    }
}
