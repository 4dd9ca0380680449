// Replacement for the campus backend, used by runs and tests.
package campus.server;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The e-mall's data (catalogue, carts, addresses, orders), class orders and payments, held in
 * the Store; the catalogue, addresses and class orders come from the seed's "emall" section.
 */
public class EmallData
{
    /** Product sorts whose goods are services: no receipt, "50" once paid. */
    public static final List<String> SERVICE_SORTS = java.util.Arrays.asList("2", "21", "22", "30", "31", "32");

    public WechatPay wechatPay;
    public final Map<String, Org> orgs = new LinkedHashMap<>();
    public final List<RootSort> sorts = new ArrayList<>();
    public final Map<String, Product> products = new LinkedHashMap<>();
    /** By skuId, across all products. */
    public final Map<String, Sku> skus = new LinkedHashMap<>();
    public final Map<String, CartItem> cartItems = new LinkedHashMap<>();
    public final Map<String, Address> addresses = new LinkedHashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final Map<String, ClassOrder> classOrders = new LinkedHashMap<>();
    /** Prepay records by prepayId. */
    public final Map<String, Payment> payments = new LinkedHashMap<>();
    /** The address of each user's last settlement, by userId; an order is created for it. */
    public final Map<String, String> settledAddress = new LinkedHashMap<>();

    /** The merchant's WeChat pay account. */
    public static class WechatPay
    {
        public String appid;
        public String partnerid;
        /** The API key that signs the app's pay request. */
        public String key;
    }

    public static class Org
    {
        public String orgId;
        public String orgName;
    }

    public static class RootSort
    {
        public String sortName;
        public String imgUrl;
        public List<Sort> children = new ArrayList<>();
    }

    public static class Sort
    {
        public String sortId;
        public String sortName;
    }

    public static class Product
    {
        public String productId;
        public String sortId;
        public String orgId;
        public String productName;
        public String imgUrl;
        public List<String> images = new ArrayList<>();
        public String basisPrice;
        public String marketPrice;
        public int saleNum;
        /** "0" = free delivery. */
        public String fare = "0";
        public String bewrite;
        public List<Feature> features = new ArrayList<>();
        public List<Sku> skus = new ArrayList<>();
        /** Service products: the school whose pupils it serves and the service period. */
        public String schoolId;
        public String startTime;
        public String endTime;
        /** Evaluation products: the page an order is evaluated on once paid. */
        public String evaluateUrl;
    }

    public static class Feature
    {
        public String name;
        public String value;
    }

    public static class Sku
    {
        public String skuId;
        public String skuValues;
        public String price;
        public int stock;
        transient String productId;
    }

    public static class CartItem
    {
        public String cartId;
        public String userId;
        public String skuId;
        public int num;
    }

    public static class Address
    {
        public String addrId;
        public String userId;
        public String consignee;
        public String phone;
        /** The region's code, and its name ("广东省广州市天河区"). */
        public String regionCode;
        public String region;
        public String street;
        public String isDefault = "0";
        public String createTime;
        public String lastTime;
    }

    public static class Order
    {
        public String orderNo;
        public String userId;
        public String orgId;
        /** "10" to pay, "11" cancelled, "30" to receive, "40" to comment, "50" complete (received, or a paid service). */
        public String orderStatus;
        public String fare;
        public String amountPayable;
        public String amountReal;
        public String createTime;
        public String payTime;
        public String payType;
        /** Goods: consignee, phone, address. */
        public Map<String, String> receipt;
        /** Services: studentName, startTime, endTime. */
        public Map<String, String> service;
        public List<OrderLine> details = new ArrayList<>();
        /** Goods handed to a carrier: the shipment and its trace; null until shipped. */
        public Shipment shipment;
    }

    /** A carrier's waybill. state "1" collected, "2" in transit, "201" at the delivery city, "3" signed, "5" problem. */
    public static class Shipment
    {
        public String shipperCode;
        public String shipperName;
        public String logisticCode;
        public String state;
        public String sendTime;
        /** Oldest first. */
        public List<Trace> traces = new ArrayList<>();
    }

    public static class Trace
    {
        public String acceptTime;
        public String acceptStation;
    }

    public static class OrderLine
    {
        public String detailId;
        public String productId;
        public String skuId;
        public String count;
        public String price;
    }

    /** A class (course/service) order of the order service, created by the school. */
    public static class ClassOrder
    {
        public String orderNo;
        public String userId;
        public String businessName;
        public String description;
        public String orderType;
        public String imgUrl;
        /** "0" unpaid, "1" paid, "2" consumed, "3" cancelled, "4" refunded. */
        public String orderStatus;
        public String payStatus;
        public String amountPayable;
        public String createTime;
        public String payTime;
        public String payType;
        public List<Map<String, String>> details = new ArrayList<>();
    }

    /** A prepay issued for an order; paid only when the payment provider notifies it. */
    public static class Payment
    {
        public String prepayId;
        public String orderNo;
        public String payType;
        public String amount;
        public String createTime;
        public boolean paid;
    }

    /** The seed section's shape. */
    static class Seed
    {
        WechatPay wechatPay;
        List<Org> orgs;
        List<RootSort> sorts;
        List<Product> products;
        List<Address> addresses;
        List<ClassOrder> classOrders;
        List<Order> orders;
    }

    void load(Seed seed)
    {
        wechatPay = seed.wechatPay;
        if (seed.orgs != null)
        {
            for (Org org : seed.orgs)
            {
                orgs.put(org.orgId, org);
            }
        }
        if (seed.sorts != null)
        {
            sorts.addAll(seed.sorts);
        }
        if (seed.products != null)
        {
            for (Product product : seed.products)
            {
                products.put(product.productId, product);
                for (Sku sku : product.skus)
                {
                    sku.productId = product.productId;
                    skus.put(sku.skuId, sku);
                }
            }
        }
        if (seed.addresses != null)
        {
            for (Address address : seed.addresses)
            {
                addresses.put(address.addrId, address);
            }
        }
        if (seed.orders != null)
        {
            for (Order order : seed.orders)
            {
                orders.put(order.orderNo, order);
            }
        }
        if (seed.classOrders != null)
        {
            for (ClassOrder order : seed.classOrders)
            {
                classOrders.put(order.orderNo, order);
            }
        }
    }

    public Product productOf(Sku sku)
    {
        return products.get(sku.productId);
    }

    public boolean isService(Product product)
    {
        return SERVICE_SORTS.contains(product.sortId);
    }

    /** An order number: the time to the second and a running number. */
    public String newOrderNo(Store store)
    {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + store.newId();
    }

    static String now()
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Yuan amounts as the app shows them: "12.50"; a zero fare is "0" (shown as free). */
    static String money(BigDecimal amount)
    {
        return amount.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    static String fare(BigDecimal amount)
    {
        return amount.signum() == 0 ? "0" : money(amount);
    }

    /** 1-based page of a list; pageNum/pageSize as the app sends them. */
    static <T> List<T> page(List<T> list, String pageNum, String pageSize)
    {
        int size = pageSize == null ? 10 : Integer.parseInt(pageSize);
        int from = (pageNum == null ? 0 : Integer.parseInt(pageNum) - 1) * size;
        if (from >= list.size() || from < 0)
        {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }
}
