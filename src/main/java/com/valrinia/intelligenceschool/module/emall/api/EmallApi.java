/*
 * Wraps the shop's remote calls. Each method packs its arguments into a JSON request body and
 * hands it to ApiClient, together with the response class and the caller's callback. Most calls go
 * through requestEMall; the school-children lookups use requestService, and payment and
 * payment-status queries use requestOrder. Simple calls serialize a HashMap through JsonUtil,
 * while cart update, cart deletion, settlement and order creation serialize entity objects with
 * the entity's own toJson. The class holds no state, so one instance can be shared, and because
 * every method returns void, results reach the caller only through the callback.
 */
package com.valrinia.intelligenceschool.module.emall.api;

import android.text.TextUtils;

import com.valrinia.intelligenceschool.entity.LoginUserListResponse;
import com.valrinia.intelligenceschool.entity.PayResponse;
import com.valrinia.intelligenceschool.entity.emall.CreateOrderResultResponse;
import com.valrinia.intelligenceschool.entity.emall.LogisticsResponse;
import com.valrinia.intelligenceschool.entity.emall.OrderDetailResponse;
import com.valrinia.intelligenceschool.entity.emall.OrderListResponse;
import com.valrinia.intelligenceschool.entity.emall.OrderWaitCountResponse;
import com.valrinia.intelligenceschool.entity.emall.ProductDetailResponse;
import com.valrinia.intelligenceschool.entity.emall.ServiceProductDetailResponse;
import com.valrinia.intelligenceschool.entity.emall.StringResponse;
import com.valrinia.intelligenceschool.entity.emall.UserAddressListResponse;
import com.valrinia.intelligenceschool.entity.emall.shopcart.ShopCartItemData;
import com.valrinia.intelligenceschool.entity.emall.shopcart.ShopCartListResponse;
import com.valrinia.intelligenceschool.entity.emall.shopcart.ShopCartProductData;
import com.valrinia.intelligenceschool.entity.emall.sort.SortProductListResponse;
import com.valrinia.intelligenceschool.entity.emall.sort.SortResponse;
import com.valrinia.intelligenceschool.entity.emall.submit_order.SubmitOrderDetailData;
import com.valrinia.intelligenceschool.entity.emall.submit_order.SubmitOrderDetailResponse;
import com.valrinia.intelligenceschool.entity.emall.submit_order.SubmitOrderSettleRequest;
import com.valrinia.intelligenceschool.entity.emall.submit_order.SubmitProductData;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.ApiClient;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Emall API
 */

public class EmallApi {


    /***********************商城*************************************************/

    /**
     * 获取分类下商品列表
     *
     * @param pageNum  页码
     * @param pageSize 每页的数目
     * @param sortId   商品分类ID
     */
    public void getProductList(String pageNum, String pageSize, String sortId, ApiCallback callback) {
        // All values are passed as strings, and the map keys become the JSON field names, e.g.
        // pageNum "1", pageSize "20" and the chosen sortId; no ranges are checked here.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("pageNum", pageNum);
        paramMap.put("pageSize", pageSize);
        paramMap.put("sortId", sortId);

        String data = JsonUtil.toJson(paramMap);
        ApiClient.requestEMall("/product/list", data, SortProductListResponse.class, callback);
    }

    /**
     * 获取服务商品详情
     *
     * @param productId 商品id
     */
    public void getServiceProductDetail(String productId, ApiCallback callback) {
        // Service products use their own detail endpoint, separate from the /product/detail call
        // that getProductDetail makes.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("productId", productId);

        String data = JsonUtil.toJson(paramMap);
        ApiClient.requestEMall("/product/service/detail", data, ServiceProductDetailResponse.class, callback);
    }


    /**
     * 获取选择下级组织
     */
    public void findChildrenBySchool(String schoolId, ApiCallback callback) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("id", schoolId);

        String data = JsonUtil.toJson(paramMap);
        // Same body as requestSchoolChildren sends for this fixed path, but sent through
        // requestService rather than requestEMall.
        ApiClient.requestService("/school/findChildrenBySchoolId", data, LoginUserListResponse.class, callback);
    }

    /**
     * 获取选择下级组织
     */
    public void requestSchoolChildren(String path, String schoolId, ApiCallback callback) {
        Map<String, Object> paramMap = new HashMap<>();

        // Only the findChildrenBySchoolId path gets the id field. For example, that path with
        // schoolId "7" sends an id field of "7", while any other path sends an empty JSON object
        // and ignores schoolId.
        if (!TextUtils.isEmpty(path) && "/school/findChildrenBySchoolId".equals(path)) {
            paramMap.put("id", schoolId);

            String data = JsonUtil.toJson(paramMap);
            ApiClient.requestService(path, data, LoginUserListResponse.class, callback);
        } else {
            // Both branches read the reply as LoginUserListResponse, so every path passed here
            // must reply in that shape.
            String data = JsonUtil.toJson(paramMap);
            ApiClient.requestService(path, data, LoginUserListResponse.class, callback);
        }
    }

    /**
     * 创建服务商品订单
     *
     * @param skuId 商品skuid
     * @param count 商品数量
     * @param amount 总计
     * @param studentId 学生id
     */
    public void createServiceOrder(String skuId, String count, String amount, String studentId, ApiCallback callback) {
        // count and amount are sent exactly as the given strings; the amount is not computed or
        // checked against skuId and count here.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("skuId", skuId);
        paramMap.put("count", count);
        paramMap.put("amount", amount);
        paramMap.put("studentId", studentId);

        String data = JsonUtil.toJson(paramMap);
        // Service orders carry a studentId and no address, and their reply is read as
        // CreateOrderResultResponse, the same type createOrder uses.
        ApiClient.requestEMall("/order/service/create", data, CreateOrderResultResponse.class, callback);
    }

    /**
     * 获取支付参数
     * @param orderNo 订单编号
     * @param payType 支付类型
     */
    public void payOrder(String orderNo, String payType, ApiCallback callback) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("orderNo", orderNo);
        paramMap.put("payType", payType);

        String data = JsonUtil.toJson(paramMap);
        // Payment calls go to requestOrder rather than requestEMall, and the reply is read as
        // PayResponse.
        ApiClient.requestOrder("/main/pay", data, PayResponse.class, callback);
    }

    /**
     * 支付结果查询
     * @param orderNo 订单编号
     * @param payType 支付类型
     */
    public void queryPayResult(String orderNo, String payType, ApiCallback callback) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("orderNo", orderNo);
        paramMap.put("payType", payType);

        String data = JsonUtil.toJson(paramMap);
        // Sends the same two fields as payOrder, so callers pass the same orderNo and payType used
        // to start the payment; the reply is read as a plain CommonResponse.
        ApiClient.requestOrder("/main/query", data, CommonResponse.class, callback);
    }

    /**
     * 获取我的订单列表
     *
     * @param pageNum     页码
     * @param pageSize    每页的数目
     * @param orderStatus 订单状态
     */
    public void getOrderList(String pageNum, String pageSize, String orderStatus, ApiCallback callback) {
        // orderStatus filters the list; OrderListAdapter recognises the codes 10, 11, 12, 30, 40,
        // 50, 51 and 60 in the returned orders.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("pageNum", pageNum);
        paramMap.put("pageSize", pageSize);
        paramMap.put("orderStatus", orderStatus);

        String data = JsonUtil.toJson(paramMap);
        ApiClient.requestEMall("/order/list", data, OrderListResponse.class, callback);
    }

    /**
     * 获取订单详细信息
     *
     * @param orderNo 订单编号
     */
    public void getOrderDetail(String orderNo, ApiCallback callback) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("orderNo", orderNo);

        String data = JsonUtil.toJson(paramMap);
        ApiClient.requestEMall("/order/whole", data, OrderDetailResponse.class, callback);
    }

    /**
     * 获取用户地址列表
     */
    public void getUserAddressList(ApiCallback callback) {
        // Endpoints that take no arguments still send a serialized empty map rather than no body.
        String data = JsonUtil.toJson(new HashMap<>());
        ApiClient.requestEMall("/user/address/list", data, UserAddressListResponse.class, callback);
    }

    /**
     * 保存用户地址
     */
    public void saveUserAddress(String addrId,
                                String isDefault,
                                String consignee,
                                String phone,
                                String region,
                                String regionName,
                                String street,
                                ApiCallback callback) {
        // Every field is put into the map even when it is null or empty; addrId and isDefault are
        // passed through as strings with no checks here.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("addrId", addrId);
        paramMap.put("isDefault", isDefault);
        paramMap.put("consignee", consignee);
        paramMap.put("phone", phone);
        paramMap.put("region", region);
        paramMap.put("regionName", regionName);
        paramMap.put("street", street);

        String data = JsonUtil.toJson(paramMap);
        ApiClient.requestEMall("/user/address/save", data, CommonResponse.class, callback);
    }

    /**
     * 删除用户地址
     */
    public void deleteUserAddress(String addrId, ApiCallback callback) {
        // Delete and set-default both identify the address only by addrId.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("addrId", addrId);

        String data = JsonUtil.toJson(paramMap);
        ApiClient.requestEMall("/user/address/delete", data, CommonResponse.class, callback);
    }

    /**
     * 设置用户默认地址
     */
    public void setDefaultAddress(String addrId, ApiCallback callback) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("addrId", addrId);

        String data = JsonUtil.toJson(paramMap);
        ApiClient.requestEMall("/user/address/default", data, CommonResponse.class, callback);
    }

    /**
     * 查看商品详情
     */
    public void getProductDetail(String productId, ApiCallback callback) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("productId", productId);

        String data = JsonUtil.toJson(paramMap);
        ApiClient.requestEMall("/product/detail", data, ProductDetailResponse.class, callback);
    }

    /**
     * 订单待办
     */
    public void getOrderWaitCount(ApiCallback callback) {
        String data = JsonUtil.toJson(new HashMap<>());
        ApiClient.requestEMall("/order/wait/count", data, OrderWaitCountResponse.class, callback);
    }

    /**
     * 添加商品至购物车
     */
    public void addToShopCart(String skuId, String num, ApiCallback callback) {
        // num is a string count for the given skuId, and no range check is made on it here.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("skuId", skuId);
        paramMap.put("num", num);

        String data = JsonUtil.toJson(paramMap);
        ApiClient.requestEMall("/shop/cart/add", data, CommonResponse.class, callback);
    }

    /**
     * 获取购物车列表
     */
    public void getShopCartList(ApiCallback callback) {
        String data = JsonUtil.toJson(new HashMap<>());
        ApiClient.requestEMall("/shop/cart/list", data, ShopCartListResponse.class, callback);
    }

    /**
     * 更新购物车
     */
    public void updateShopCart(ArrayList<ShopCartProductData> list, ApiCallback callback) {
        // Cart changes are wrapped in ShopCartItemData and serialized with its own toJson, so the
        // body's shape follows that class rather than a flat map.
        ShopCartItemData itemData = new ShopCartItemData();
        itemData.list = list;

        String data = itemData.toJson();
        ApiClient.requestEMall("/shop/cart/update", data, CommonResponse.class, callback);
    }

    /**
     * 删除购物车中的商品
     */
    public void deleteShopCartItems(ArrayList<ShopCartProductData> list, ApiCallback callback) {
        // Uses the same wrapper as updateShopCart; only the endpoint differs.
        ShopCartItemData itemData = new ShopCartItemData();
        itemData.list = list;

        String data = itemData.toJson();
        ApiClient.requestEMall("/shop/cart/delete", data, CommonResponse.class, callback);
    }

    /**
     * 订单结算
     */
    public void settleShopCart(String addrId, ArrayList<SubmitProductData> list, ApiCallback callback) {
        // addrId and the chosen products are copied into a SubmitOrderSettleRequest and serialized
        // with that class's own toJson.
        SubmitOrderSettleRequest settleData = new SubmitOrderSettleRequest();
        settleData.addrId = addrId;
        settleData.list = list;

        String data = settleData.toJson();
        ApiClient.requestEMall("/shop/cart/settle", data, SubmitOrderDetailResponse.class, callback);
    }

    /**
     * 创建订单
     */
    public void createOrder(SubmitOrderDetailData submitData, ApiCallback callback) {
        // The caller builds the whole body, which is sent exactly as SubmitOrderDetailData.toJson
        // produces it; the reply is read as CreateOrderResultResponse, the same type
        // createServiceOrder uses.
        String data = submitData.toJson();
        ApiClient.requestEMall("/order/create", data, CreateOrderResultResponse.class, callback);
    }

    /**
     * 获取订单物流信息
     */
    public void getOrderLogistics(String orderNo, ApiCallback callback) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("orderNo", orderNo);

        String data = JsonUtil.toJson(paramMap);
        // Logistics lookups are keyed only by the order number.
        ApiClient.requestEMall("/order/trace/instant", data, LogisticsResponse.class, callback);
    }

    /**
     * 取消订单
     */
    public void cancelOrder(String orderNo, ApiCallback callback) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("orderNo", orderNo);

        String data = JsonUtil.toJson(paramMap);
        // Cancel and confirm-receipt calls both send only orderNo and read the reply as a
        // CommonResponse.
        ApiClient.requestEMall("/order/cancel", data, CommonResponse.class, callback);
    }

    /**
     * 订单确认收货
     */
    public void confirmReceipts(String orderNo, ApiCallback callback) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("orderNo", orderNo);

        String data = JsonUtil.toJson(paramMap);
        ApiClient.requestEMall("/order/receipts", data, CommonResponse.class, callback);
    }

    /**
     * 获取购物车数量
     */
    public void getShopCartCount(ApiCallback callback) {
        String data = JsonUtil.toJson(new HashMap<>());
        // Both the cart count here and the evaluation state below read their reply as
        // StringResponse.
        ApiClient.requestEMall("/shop/cart/count", data, StringResponse.class, callback);
    }

    /**
     * 获取商品类型树
     */
    public void getSortTree(ApiCallback callback) {
        String data = JsonUtil.toJson(new HashMap<>());
        // The whole category tree is fetched in one call with no parameters.
        ApiClient.requestEMall("/sort/tree", data, SortResponse.class, callback);
    }

    /**
     * 获取评价状态
     */
    public void getEvaluationState(String orderNo, ApiCallback callback) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("orderNo", orderNo);
        String data = JsonUtil.toJson(paramMap);
        // Shares the /order/trace path prefix with getOrderLogistics, but its reply is read as a
        // StringResponse instead.
        ApiClient.requestEMall("/order/trace/evaluate", data, StringResponse.class, callback);
    }
}
