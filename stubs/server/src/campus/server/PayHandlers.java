// Replacement for the campus backend, used by runs and tests.
package campus.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The order service (/orderService): WeChat prepay and pay query for e-mall orders (/main/*)
 * and class orders (/classOrder/*), and the class-order list and detail. An order becomes paid
 * only when the payment provider notifies the server ({@link #notifyPaid}); the pay calls
 * themselves never pay anything.
 */
public class PayHandlers
{
    public static final String WECHAT = "WX";

    public static void register(Dispatcher dispatcher)
    {
        dispatcher.add("/orderService/main/pay", PayHandlers::pay);
        dispatcher.add("/orderService/main/query", PayHandlers::query);
        dispatcher.add("/orderService/classOrder/queryOrderByParams", PayHandlers::classOrderList);
        dispatcher.add("/orderService/classOrder/queryOrderByNo", PayHandlers::classOrderDetail);
        dispatcher.add("/orderService/classOrder/orderPay", PayHandlers::classOrderPay);
        dispatcher.add("/orderService/classOrder/queryPayOrder", PayHandlers::classOrderQuery);
    }

    /**
     * The payment provider's notice that the prepay issued last for orderNo (an e-mall or a class
     * order) has been paid: the order turns paid. A test calls it, as WeChat would call the
     * merchant's notify address; false when no prepay is waiting for that order.
     */
    public static boolean notifyPaid(Store store, String orderNo)
    {
        // No signature, amount or transaction id is checked here: a test passes only an order
        // number, whereas a real WeChat pay notice carries a signed result that the merchant
        // verifies before marking the order paid.
        synchronized (store)
        {
            EmallData.Payment payment = null;
            for (EmallData.Payment candidate : store.emall.payments.values())
            {
                if (candidate.orderNo.equals(orderNo) && !candidate.paid)
                {
                    payment = candidate;
                }
            }
            if (payment == null)
            {
                return false;
            }
            payment.paid = true;
            String payTime = EmallData.now();
            EmallData.Order order = store.emall.orders.get(orderNo);
            if (order != null)
            {
                EmallData.Product product = store.emall.products.get(order.details.get(0).productId);
                order.orderStatus = store.emall.isService(product) ? "50" : "30";
                order.payTime = payTime;
                order.payType = payment.payType;
                order.amountReal = payment.amount;
            }
            EmallData.ClassOrder classOrder = store.emall.classOrders.get(orderNo);
            if (classOrder != null)
            {
                classOrder.orderStatus = "1";
                classOrder.payStatus = "1";
                classOrder.payTime = payTime;
                classOrder.payType = payment.payType;
            }
            return true;
        }
    }

    // ------------------------------------------------------------------ e-mall orders

    static Object pay(Call call)
    {
        EmallData.Order order = EmallHandlers.ownOrder(call);
        if (!"10".equals(order.orderStatus))
        {
            throw new Call.Failure(1, "该订单不是待付款状态");
        }
        return prepay(call, order.orderNo, order.amountPayable);
    }

    /** result 0 only when the order has been paid. */
    static Object query(Call call)
    {
        EmallData.Order order = EmallHandlers.ownOrder(call);
        if (order.payTime == null)
        {
            throw new Call.Failure(1, "订单尚未支付");
        }
        return null;
    }

    // ------------------------------------------------------------------ class orders

    /** The caller's class orders, newest first, paged by currentPage. */
    static Object classOrderList(Call call)
    {
        Store.User user = call.user();
        List<EmallData.ClassOrder> list = new ArrayList<>();
        for (EmallData.ClassOrder order : call.store.emall.classOrders.values())
        {
            if (order.userId.equals(user.userId))
            {
                list.add(0, order);
            }
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (EmallData.ClassOrder order : EmallData.page(list, call.param("currentPage"), call.param("pageSize")))
        {
            data.add(classOrderData(order));
        }
        return data;
    }

    static Object classOrderDetail(Call call)
    {
        return classOrderData(ownClassOrder(call));
    }

    static Object classOrderPay(Call call)
    {
        EmallData.ClassOrder order = ownClassOrder(call);
        if (!"0".equals(order.orderStatus))
        {
            throw new Call.Failure(1, "该订单不是待付款状态");
        }
        return prepay(call, order.orderNo, order.amountPayable);
    }

    static Object classOrderQuery(Call call)
    {
        EmallData.ClassOrder order = ownClassOrder(call);
        if (order.payTime == null)
        {
            throw new Call.Failure(1, "订单尚未支付");
        }
        return null;
    }

    static Map<String, Object> classOrderData(EmallData.ClassOrder order)
    {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderNo", order.orderNo);
        data.put("businessName", order.businessName);
        data.put("description", order.description);
        data.put("orderType", order.orderType);
        data.put("imgUrl", order.imgUrl);
        data.put("orderStatus", order.orderStatus);
        data.put("payStatus", order.payStatus);
        data.put("amountPayable", order.amountPayable);
        List<Map<String, String>> details = new ArrayList<>();
        for (Map<String, String> detail : order.details)
        {
            Map<String, String> item = new LinkedHashMap<>(detail);
            item.put("orderNo", order.orderNo);
            details.add(item);
        }
        data.put("details", details);
        return data;
    }

    // ------------------------------------------------------------------ WeChat prepay

    /**
     * Issues a WeChat prepay for the order and returns the app's pay request, signed as WeChat
     * signs it: MD5 of the sorted key=value pairs and the merchant key, upper case.
     */
    private static Object prepay(Call call, String orderNo, String amount)
    {
        String payType = call.param("payType");
        if (!WECHAT.equals(payType))
        {
            throw new Call.Failure(1, "暂不支持该支付方式");
        }
        EmallData.WechatPay account = call.store.emall.wechatPay;
        EmallData.Payment payment = new EmallData.Payment();
        // The prepay id is a random value made up locally, and no request reaches WeChat; a real
        // prepay id comes from WeChat's unified-order call.
        payment.prepayId = "wx" + UUID.randomUUID().toString().replace("-", "");
        payment.orderNo = orderNo;
        payment.payType = payType;
        payment.amount = amount;
        payment.createTime = EmallData.now();
        call.store.emall.payments.put(payment.prepayId, payment);

        Map<String, String> request = new TreeMap<>();
        request.put("appid", account.appid);
        request.put("partnerid", account.partnerid);
        request.put("prepayid", payment.prepayId);
        request.put("package", "Sign=WXPay");
        request.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        request.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder text = new StringBuilder();
        // Every pair is signed, even one with an empty or null value, while WeChat leaves
        // parameters with empty values out of the signed text.
        for (Map.Entry<String, String> entry : request.entrySet())
        {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        text.append("key=").append(account.key);

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("appid", request.get("appid"));
        data.put("partnerid", request.get("partnerid"));
        data.put("prepayid", request.get("prepayid"));
        data.put("packageValue", request.get("package"));
        data.put("noncestr", request.get("noncestr"));
        data.put("timestamp", request.get("timestamp"));
        data.put("sign", md5(text.toString()).toUpperCase());
        return data;
    }

    private static String md5(String text)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static EmallData.ClassOrder ownClassOrder(Call call)
    {
        Store.User user = call.user();
        String orderNo = call.param("orderNo");
        EmallData.ClassOrder order = orderNo == null ? null : call.store.emall.classOrders.get(orderNo);
        if (order == null || !order.userId.equals(user.userId))
        {
            throw new Call.Failure(1, "订单不存在");
        }
        return order;
    }
}
