// Replacement for the campus backend, used by runs and tests.
package campus.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The e-mall (/eMallService): sort tree, products, shopping cart, receipt addresses, settlement
 * and orders; plus the school lookup of the service products (/serviceinterface/school/findChildrenBySchoolId).
 * Prices are yuan strings ("12.50").
 */
public class EmallHandlers
{
    public static void register(Dispatcher dispatcher)
    {
        dispatcher.add("/eMallService/sort/tree", EmallHandlers::sortTree);
        dispatcher.add("/eMallService/product/list", EmallHandlers::productList);
        dispatcher.add("/eMallService/product/detail", EmallHandlers::productDetail);
        dispatcher.add("/eMallService/product/service/detail", EmallHandlers::serviceDetail);
        dispatcher.add("/serviceinterface/school/findChildrenBySchoolId", EmallHandlers::childrenBySchool);
        dispatcher.add("/eMallService/order/service/create", EmallHandlers::createServiceOrder);
        dispatcher.add("/eMallService/shop/cart/add", EmallHandlers::cartAdd);
        dispatcher.add("/eMallService/shop/cart/count", EmallHandlers::cartCount);
        dispatcher.add("/eMallService/shop/cart/list", EmallHandlers::cartList);
        dispatcher.add("/eMallService/shop/cart/update", EmallHandlers::cartUpdate);
        dispatcher.add("/eMallService/shop/cart/delete", EmallHandlers::cartDelete);
        dispatcher.add("/eMallService/shop/cart/settle", EmallHandlers::settle);
        dispatcher.add("/eMallService/user/address/list", EmallHandlers::addressList);
        dispatcher.add("/eMallService/user/address/save", EmallHandlers::addressSave);
        dispatcher.add("/eMallService/user/address/delete", EmallHandlers::addressDelete);
        dispatcher.add("/eMallService/user/address/default", EmallHandlers::addressDefault);
        dispatcher.add("/eMallService/order/create", EmallHandlers::createOrder);
        dispatcher.add("/eMallService/order/list", EmallHandlers::orderList);
        dispatcher.add("/eMallService/order/whole", EmallHandlers::orderWhole);
        dispatcher.add("/eMallService/order/wait/count", EmallHandlers::waitCount);
        dispatcher.add("/eMallService/order/cancel", EmallHandlers::cancelOrder);
        dispatcher.add("/eMallService/order/receipts", EmallHandlers::confirmReceipts);
        dispatcher.add("/eMallService/order/trace/instant", EmallHandlers::logistics);
        dispatcher.add("/eMallService/order/trace/evaluate", EmallHandlers::evaluate);
    }

    // ------------------------------------------------------------------ catalogue

    static Object sortTree(Call call)
    {
        call.user();
        return call.store.emall.sorts;
    }

    /** The products of a sort, best sellers first. */
    static Object productList(Call call)
    {
        call.user();
        String sortId = call.param("sortId");
        List<EmallData.Product> list = new ArrayList<>();
        for (EmallData.Product product : call.store.emall.products.values())
        {
            if (product.sortId.equals(sortId))
            {
                list.add(product);
            }
        }
        Collections.sort(list, (a, b) -> b.saleNum - a.saleNum);
        List<Map<String, Object>> data = new ArrayList<>();
        for (EmallData.Product product : EmallData.page(list, call.param("pageNum"), call.param("pageSize")))
        {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("productId", product.productId);
            item.put("productName", product.productName);
            item.put("imgUrl", product.imgUrl);
            item.put("saleNum", String.valueOf(product.saleNum));
            item.put("basisPrice", product.basisPrice);
            item.put("marketPrice", product.marketPrice);
            item.put("sortId", product.sortId);
            data.add(item);
        }
        return data;
    }

    static Object productDetail(Call call)
    {
        call.user();
        EmallData.Product product = product(call, call.param("productId"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orgId", product.orgId);
        data.put("orgName", orgName(call, product.orgId));
        data.put("mainImg", product.imgUrl);
        data.put("productName", product.productName);
        data.put("basisPrice", product.basisPrice);
        data.put("marketPrice", product.marketPrice);
        data.put("saleNum", String.valueOf(product.saleNum));
        data.put("fare", product.fare);
        List<Map<String, Object>> images = new ArrayList<>();
        for (String image : product.images)
        {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("imgUrl", image);
            images.add(item);
        }
        data.put("imageList", images);
        data.put("featureList", product.features);
        List<Map<String, Object>> skus = new ArrayList<>();
        for (EmallData.Sku sku : product.skus)
        {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("skuId", sku.skuId);
            item.put("skuValues", sku.skuValues);
            item.put("price", sku.price);
            item.put("stock", String.valueOf(sku.stock));
            skus.add(item);
        }
        data.put("skuList", skus);
        data.put("bewrite", product.bewrite);
        return data;
    }

    static Object serviceDetail(Call call)
    {
        call.user();
        EmallData.Product product = product(call, call.param("productId"));
        EmallData.Sku sku = product.skus.get(0);
        Store.School school = product.schoolId == null ? null : call.store.schools.get(product.schoolId);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("productName", product.productName);
        data.put("skuId", sku.skuId);
        data.put("startTime", product.startTime);
        data.put("endTime", product.endTime);
        data.put("schoolId", product.schoolId);
        data.put("schoolName", school == null ? null : school.schoolName);
        data.put("orgId", product.orgId);
        data.put("orgName", orgName(call, product.orgId));
        data.put("bewrite", product.bewrite);
        data.put("imgUrl", product.imgUrl);
        data.put("price", sku.price);
        return data;
    }

    /** The caller's children who attend the given school. */
    static Object childrenBySchool(Call call)
    {
        Store.User user = call.user();
        String schoolId = call.param("id");
        List<Map<String, Object>> data = new ArrayList<>();
        for (String childId : user.childUserIds)
        {
            Store.User child = call.store.user(childId);
            Store.SchoolClass schoolClass = child == null ? null : call.store.classes.get(child.classId);
            if (schoolClass != null && schoolClass.schoolId.equals(schoolId))
            {
                data.add(SchoolHandlers.student(call.store, child));
            }
        }
        return data;
    }

    /** A service order for one of the caller's children, priced by the server. */
    static Object createServiceOrder(Call call)
    {
        Store.User user = call.user();
        EmallData.Sku sku = sku(call, call.param("skuId"));
        EmallData.Product product = call.store.emall.productOf(sku);
        Store.User student = call.store.user(call.param("studentId"));
        if (student == null || !user.childUserIds.contains(student.userId))
        {
            throw new Call.Failure(1, "请先选择孩子");
        }
        int count = Integer.parseInt(call.param("count"));
        BigDecimal amount = new BigDecimal(sku.price).multiply(new BigDecimal(count));

        EmallData.Order order = newOrder(call, user, product.orgId);
        order.details.add(line(call, sku, count));
        order.fare = "0";
        order.amountPayable = EmallData.money(amount);
        order.service = new LinkedHashMap<>();
        order.service.put("studentName", student.realName);
        order.service.put("startTime", product.startTime);
        order.service.put("endTime", product.endTime);
        return created(order);
    }

    // ------------------------------------------------------------------ cart

    static Object cartAdd(Call call)
    {
        Store.User user = call.user();
        EmallData.Sku sku = sku(call, call.param("skuId"));
        int num = Integer.parseInt(call.param("num"));
        if (num < 1)
        {
            throw new Call.Failure(1, "商品数量不正确");
        }
        EmallData.CartItem item = cartItem(call, user, sku.skuId);
        if (item == null)
        {
            item = new EmallData.CartItem();
            item.cartId = call.store.newId();
            item.userId = user.userId;
            item.skuId = sku.skuId;
            call.store.emall.cartItems.put(item.cartId, item);
        }
        item.num += num;
        return null;
    }

    /** The number of pieces in the caller's cart. */
    static Object cartCount(Call call)
    {
        Store.User user = call.user();
        int count = 0;
        for (EmallData.CartItem item : call.store.emall.cartItems.values())
        {
            if (item.userId.equals(user.userId))
            {
                count += item.num;
            }
        }
        return String.valueOf(count);
    }

    /** The caller's cart, grouped by shop. */
    static Object cartList(Call call)
    {
        Store.User user = call.user();
        Map<String, Map<String, Object>> shops = new LinkedHashMap<>();
        for (EmallData.CartItem item : call.store.emall.cartItems.values())
        {
            if (!item.userId.equals(user.userId))
            {
                continue;
            }
            EmallData.Sku sku = call.store.emall.skus.get(item.skuId);
            EmallData.Product product = call.store.emall.productOf(sku);
            Map<String, Object> shop = shops.get(product.orgId);
            if (shop == null)
            {
                shop = new LinkedHashMap<>();
                shop.put("orgId", product.orgId);
                shop.put("orgName", orgName(call, product.orgId));
                shop.put("list", new ArrayList<Map<String, Object>>());
                shops.put(product.orgId, shop);
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("cartId", item.cartId);
            row.put("productId", product.productId);
            row.put("productName", product.productName);
            row.put("price", sku.price);
            row.put("imgUrl", product.imgUrl);
            row.put("skuId", sku.skuId);
            row.put("skuValues", sku.skuValues);
            row.put("num", String.valueOf(item.num));
            ((List<Map<String, Object>>) shop.get("list")).add(row);
        }
        return new ArrayList<>(shops.values());
    }

    /** Sets the quantities of {list:[{cartId, num}]}. */
    static Object cartUpdate(Call call)
    {
        Store.User user = call.user();
        for (JsonElement element : list(call))
        {
            JsonObject row = element.getAsJsonObject();
            EmallData.CartItem item = ownCartItem(call, user, Call.text(row, "cartId"));
            int num = Integer.parseInt(Call.text(row, "num"));
            if (num < 1)
            {
                throw new Call.Failure(1, "商品数量不正确");
            }
            item.num = num;
        }
        return null;
    }

    static Object cartDelete(Call call)
    {
        Store.User user = call.user();
        for (JsonElement element : list(call))
        {
            EmallData.CartItem item = ownCartItem(call, user, Call.text(element.getAsJsonObject(), "cartId"));
            call.store.emall.cartItems.remove(item.cartId);
        }
        return null;
    }

    /**
     * Prices the selection {addrId, list:[{skuId, num}]} for an address of the caller and
     * remembers the address for the order created next. status "-1" when a line cannot be had.
     */
    static Object settle(Call call)
    {
        Store.User user = call.user();
        EmallData.Address address = ownAddress(call, user, call.param("addrId"));
        call.store.emall.settledAddress.put(user.userId, address.addrId);
        return settlement(call, list(call));
    }

    static Map<String, Object> settlement(Call call, JsonArray lines)
    {
        List<Map<String, Object>> skuList = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal fare = BigDecimal.ZERO;
        String orgId = null;
        String status = "0";
        for (JsonElement element : lines)
        {
            JsonObject line = element.getAsJsonObject();
            EmallData.Sku sku = sku(call, Call.text(line, "skuId"));
            EmallData.Product product = call.store.emall.productOf(sku);
            int num = Integer.parseInt(Call.text(line, "num"));
            String msg = null;
            if (orgId != null && !orgId.equals(product.orgId))
            {
                msg = "所选商品来自不同商家，请分别下单";
                status = "-1";
            }
            else if (num > sku.stock)
            {
                msg = "库存不足";
                status = "-1";
            }
            orgId = product.orgId;
            total = total.add(new BigDecimal(sku.price).multiply(new BigDecimal(num)));
            // One delivery per order: the dearest fare of its products.
            fare = fare.max(new BigDecimal(product.fare));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("orgId", product.orgId);
            item.put("orgName", orgName(call, product.orgId));
            item.put("productId", product.productId);
            item.put("productName", product.productName);
            item.put("imgUrl", product.imgUrl);
            item.put("skuId", sku.skuId);
            item.put("skuValues", sku.skuValues);
            item.put("price", sku.price);
            item.put("num", String.valueOf(num));
            item.put("msg", msg);
            skuList.add(item);
        }
        if (skuList.isEmpty())
        {
            status = "-1";
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orgName", orgId == null ? null : orgName(call, orgId));
        data.put("fare", EmallData.fare(fare));
        data.put("amountPayable", EmallData.money(total.add(fare)));
        data.put("status", status);
        data.put("skuList", skuList);
        return data;
    }

    // ------------------------------------------------------------------ addresses

    static Object addressList(Call call)
    {
        Store.User user = call.user();
        List<Map<String, Object>> data = new ArrayList<>();
        for (EmallData.Address address : call.store.emall.addresses.values())
        {
            if (address.userId.equals(user.userId))
            {
                data.add(addressData(address));
            }
        }
        return data;
    }

    static Map<String, Object> addressData(EmallData.Address address)
    {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("addrId", address.addrId);
        data.put("userId", address.userId);
        data.put("consignee", address.consignee);
        data.put("phone", address.phone);
        data.put("region", address.region);
        data.put("street", address.street);
        data.put("address", address.region + address.street);
        data.put("isDefault", address.isDefault);
        data.put("createTime", address.createTime);
        data.put("lastTime", address.lastTime);
        return data;
    }

    /** Adds (no addrId) or updates an address; a region left out keeps the stored one. */
    static Object addressSave(Call call)
    {
        Store.User user = call.user();
        String addrId = call.param("addrId");
        EmallData.Address address;
        if (addrId == null || addrId.isEmpty())
        {
            if (call.param("regionName") == null)
            {
                throw new Call.Failure(1, "请选择所在地区");
            }
            address = new EmallData.Address();
            address.addrId = call.store.newId();
            address.userId = user.userId;
            address.createTime = EmallData.now();
            call.store.emall.addresses.put(address.addrId, address);
        }
        else
        {
            address = ownAddress(call, user, addrId);
        }
        address.consignee = call.param("consignee");
        address.phone = call.param("phone");
        address.street = call.param("street");
        if (call.param("regionName") != null)
        {
            address.region = call.param("regionName");
            address.regionCode = call.param("region");
        }
        address.lastTime = EmallData.now();
        // A new default replaces the old one; the first address is the default. Unticking the
        // default does not leave the user without one.
        if ("1".equals(call.param("isDefault")) || defaultAddress(call, user) == null)
        {
            makeDefault(call, user, address);
        }
        return null;
    }

    static Object addressDelete(Call call)
    {
        Store.User user = call.user();
        EmallData.Address address = ownAddress(call, user, call.param("addrId"));
        call.store.emall.addresses.remove(address.addrId);
        if ("1".equals(address.isDefault))
        {
            for (EmallData.Address other : call.store.emall.addresses.values())
            {
                if (other.userId.equals(user.userId))
                {
                    other.isDefault = "1";
                    break;
                }
            }
        }
        return null;
    }

    static Object addressDefault(Call call)
    {
        Store.User user = call.user();
        makeDefault(call, user, ownAddress(call, user, call.param("addrId")));
        return null;
    }

    private static EmallData.Address defaultAddress(Call call, Store.User user)
    {
        for (EmallData.Address address : call.store.emall.addresses.values())
        {
            if (address.userId.equals(user.userId) && "1".equals(address.isDefault))
            {
                return address;
            }
        }
        return null;
    }

    private static void makeDefault(Call call, Store.User user, EmallData.Address address)
    {
        for (EmallData.Address other : call.store.emall.addresses.values())
        {
            if (other.userId.equals(user.userId))
            {
                other.isDefault = other == address ? "1" : "0";
            }
        }
    }

    // ------------------------------------------------------------------ orders

    /**
     * Creates the order of a settlement ({skuList:[{skuId, num}], ...} as /shop/cart/settle gave
     * it) for the address settled last, takes the pieces from stock and out of the cart.
     */
    static Object createOrder(Call call)
    {
        Store.User user = call.user();
        String addrId = call.store.emall.settledAddress.get(user.userId);
        EmallData.Address address = addrId == null ? null : call.store.emall.addresses.get(addrId);
        if (address == null)
        {
            throw new Call.Failure(1, "请选择收货地址");
        }
        JsonArray lines = call.params.has("skuList") && call.params.get("skuList").isJsonArray()
                ? call.params.getAsJsonArray("skuList") : new JsonArray();
        Map<String, Object> settlement = settlement(call, lines);
        if ("-1".equals(settlement.get("status")))
        {
            throw new Call.Failure(1, "订单中有商品无法购买，请返回购物车修改");
        }
        EmallData.Sku first = sku(call, Call.text(lines.get(0).getAsJsonObject(), "skuId"));
        EmallData.Order order = newOrder(call, user, call.store.emall.productOf(first).orgId);
        for (JsonElement element : lines)
        {
            JsonObject line = element.getAsJsonObject();
            EmallData.Sku sku = sku(call, Call.text(line, "skuId"));
            int num = Integer.parseInt(Call.text(line, "num"));
            order.details.add(line(call, sku, num));
            sku.stock -= num;
            EmallData.CartItem item = cartItem(call, user, sku.skuId);
            if (item != null)
            {
                call.store.emall.cartItems.remove(item.cartId);
            }
        }
        order.fare = (String) settlement.get("fare");
        order.amountPayable = (String) settlement.get("amountPayable");
        order.receipt = new LinkedHashMap<>();
        order.receipt.put("consignee", address.consignee);
        order.receipt.put("phone", address.phone);
        order.receipt.put("address", address.region + address.street);
        call.store.emall.settledAddress.remove(user.userId);
        return created(order);
    }

    /** orderStatus "0" = all; newest first. */
    static Object orderList(Call call)
    {
        Store.User user = call.user();
        String status = call.param("orderStatus");
        List<EmallData.Order> list = new ArrayList<>();
        for (EmallData.Order order : call.store.emall.orders.values())
        {
            if (order.userId.equals(user.userId) && ("0".equals(status) || order.orderStatus.equals(status)))
            {
                list.add(0, order);
            }
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (EmallData.Order order : EmallData.page(list, call.param("pageNum"), call.param("pageSize")))
        {
            data.add(orderData(call, order));
        }
        return data;
    }

    static Object orderWhole(Call call)
    {
        EmallData.Order order = ownOrder(call);
        Map<String, Object> data = orderData(call, order);
        data.put("createTime", order.createTime);
        data.put("payTime", order.payTime);
        data.put("payType", order.payType);
        data.put("receipt", order.receipt);
        data.put("service", order.service);
        return data;
    }

    static Object waitCount(Call call)
    {
        Store.User user = call.user();
        int waitPay = 0;
        int waitReceipts = 0;
        int waitComment = 0;
        for (EmallData.Order order : call.store.emall.orders.values())
        {
            if (order.userId.equals(user.userId))
            {
                waitPay += "10".equals(order.orderStatus) ? 1 : 0;
                waitReceipts += "30".equals(order.orderStatus) ? 1 : 0;
                waitComment += "40".equals(order.orderStatus) ? 1 : 0;
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("waitPay", String.valueOf(waitPay));
        data.put("waitReceipts", String.valueOf(waitReceipts));
        data.put("waitComment", String.valueOf(waitComment));
        return data;
    }

    /** An unpaid order is cancelled and its pieces go back to stock. */
    static Object cancelOrder(Call call)
    {
        EmallData.Order order = ownOrder(call);
        if (!"10".equals(order.orderStatus))
        {
            throw new Call.Failure(1, "该订单不能取消");
        }
        order.orderStatus = "11";
        for (EmallData.OrderLine line : order.details)
        {
            call.store.emall.skus.get(line.skuId).stock += Integer.parseInt(line.count);
        }
        return null;
    }

    static Object confirmReceipts(Call call)
    {
        EmallData.Order order = ownOrder(call);
        if (!"30".equals(order.orderStatus))
        {
            throw new Call.Failure(1, "该订单不能确认收货");
        }
        order.orderStatus = "50";
        return null;
    }

    /** The carrier, waybill and trace of a shipped order (oldest trace first); null when not shipped. */
    static Object logistics(Call call)
    {
        EmallData.Shipment shipment = ownOrder(call).shipment;
        if (shipment == null)
        {
            return null;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("State", shipment.state);
        data.put("LogisticCode", shipment.logisticCode);
        data.put("ShipperCode", shipment.shipperCode);
        data.put("ShipperName", shipment.shipperName);
        data.put("Success", "true");
        data.put("SendTime", shipment.sendTime);
        List<Map<String, Object>> traces = new ArrayList<>();
        for (EmallData.Trace trace : shipment.traces)
        {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("AcceptTime", trace.acceptTime);
            item.put("AcceptStation", trace.acceptStation);
            traces.add(item);
        }
        data.put("Traces", traces);
        return data;
    }

    /** The evaluation page of a paid evaluation order. */
    static Object evaluate(Call call)
    {
        EmallData.Order order = ownOrder(call);
        EmallData.Product product = call.store.emall.products.get(order.details.get(0).productId);
        if (product.evaluateUrl == null || order.payTime == null)
        {
            throw new Call.Failure(1, "该订单暂无测评");
        }
        return product.evaluateUrl + "?orderNo=" + order.orderNo;
    }

    static Map<String, Object> orderData(Call call, EmallData.Order order)
    {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderNo", order.orderNo);
        data.put("orgId", order.orgId);
        data.put("orgName", orgName(call, order.orgId));
        data.put("orderStatus", order.orderStatus);
        data.put("fare", order.fare);
        data.put("amountPayable", order.amountPayable);
        data.put("amountReal", order.amountReal);
        List<Map<String, Object>> details = new ArrayList<>();
        for (EmallData.OrderLine line : order.details)
        {
            EmallData.Product product = call.store.emall.products.get(line.productId);
            EmallData.Sku sku = call.store.emall.skus.get(line.skuId);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("detailId", line.detailId);
            item.put("productId", product.productId);
            item.put("productName", product.productName);
            item.put("imgUrl", product.imgUrl);
            item.put("skuId", sku.skuId);
            item.put("skuValues", sku.skuValues);
            item.put("count", line.count);
            item.put("price", line.price);
            item.put("sortId", product.sortId);
            details.add(item);
        }
        data.put("details", details);
        return data;
    }

    private static EmallData.Order newOrder(Call call, Store.User user, String orgId)
    {
        EmallData.Order order = new EmallData.Order();
        order.orderNo = call.store.emall.newOrderNo(call.store);
        order.userId = user.userId;
        order.orgId = orgId;
        order.orderStatus = "10";
        order.createTime = EmallData.now();
        call.store.emall.orders.put(order.orderNo, order);
        return order;
    }

    private static EmallData.OrderLine line(Call call, EmallData.Sku sku, int count)
    {
        EmallData.OrderLine line = new EmallData.OrderLine();
        line.detailId = call.store.newId();
        line.productId = sku.productId;
        line.skuId = sku.skuId;
        line.count = String.valueOf(count);
        line.price = sku.price;
        return line;
    }

    private static Map<String, Object> created(EmallData.Order order)
    {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderNo", order.orderNo);
        data.put("amountPayable", order.amountPayable);
        return data;
    }

    // ------------------------------------------------------------------ lookups

    private static EmallData.Product product(Call call, String productId)
    {
        EmallData.Product product = productId == null ? null : call.store.emall.products.get(productId);
        if (product == null)
        {
            throw new Call.Failure(1, "商品不存在");
        }
        return product;
    }

    private static EmallData.Sku sku(Call call, String skuId)
    {
        EmallData.Sku sku = skuId == null ? null : call.store.emall.skus.get(skuId);
        if (sku == null)
        {
            throw new Call.Failure(1, "商品不存在");
        }
        return sku;
    }

    private static String orgName(Call call, String orgId)
    {
        EmallData.Org org = call.store.emall.orgs.get(orgId);
        return org == null ? null : org.orgName;
    }

    private static EmallData.CartItem cartItem(Call call, Store.User user, String skuId)
    {
        for (EmallData.CartItem item : call.store.emall.cartItems.values())
        {
            if (item.userId.equals(user.userId) && item.skuId.equals(skuId))
            {
                return item;
            }
        }
        return null;
    }

    private static EmallData.CartItem ownCartItem(Call call, Store.User user, String cartId)
    {
        EmallData.CartItem item = cartId == null ? null : call.store.emall.cartItems.get(cartId);
        if (item == null || !item.userId.equals(user.userId))
        {
            throw new Call.Failure(1, "购物车中没有该商品");
        }
        return item;
    }

    private static EmallData.Address ownAddress(Call call, Store.User user, String addrId)
    {
        EmallData.Address address = addrId == null ? null : call.store.emall.addresses.get(addrId);
        if (address == null || !address.userId.equals(user.userId))
        {
            throw new Call.Failure(1, "收货地址不存在");
        }
        return address;
    }

    static EmallData.Order ownOrder(Call call)
    {
        Store.User user = call.user();
        String orderNo = call.param("orderNo");
        EmallData.Order order = orderNo == null ? null : call.store.emall.orders.get(orderNo);
        if (order == null || !order.userId.equals(user.userId))
        {
            throw new Call.Failure(1, "订单不存在");
        }
        return order;
    }

    private static JsonArray list(Call call)
    {
        JsonElement list = call.params.get("list");
        return list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray();
    }
}
