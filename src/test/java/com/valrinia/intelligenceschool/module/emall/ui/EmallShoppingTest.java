/*
 * Robolectric tests of buying in the mall, from browsing through submitting to paying. Service
 * orders go through payForService: a home module's service list, then the service detail with the
 * child filled in, then the pay screen with pay pressed. The shipping test builds a product screen
 * directly and adds a delivery address along the way. Paying is checked twice: once with the app
 * unable to open WeChat pay, and once by settling on the server side and feeding a success PayResp
 * to WXPayEntryActivity. Orders are read back with lastOrder.
 */
package com.valrinia.intelligenceschool.module.emall.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.tencent.mm.opensdk.modelpay.PayResp;
import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.module.main.ui.MainActivity;
import com.valrinia.intelligenceschool.WebModuleActivity;
import com.valrinia.intelligenceschool.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import campus.server.EmallData;
import campus.server.PayHandlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EmallShoppingTest extends AppTestBase
{
    @Test
    public void browseACategoryAndOpenAProduct() throws Exception
    {
        EmallSortActivity services = openHomeModule(startLoggedIn("13800000002"), "payService", EmallSortActivity.class);
        clickRow(services.findViewById(R.id.recyclerView), 0);
        ServiceDetailActivity service = startNext(ServiceDetailActivity.class);
        // The service detail loads asynchronously, so its name is polled before the price is
        // checked.
        waitFor(() -> "2024秋季学期午餐服务".equals(text(service, R.id.tvServiceName)));
        assertEquals("¥ 1200.00", text(service, R.id.tvServiceMoney));

        // The mall home is built directly; its category row 2 opens the 文具用品 sort screen.
        EmallHomeActivity mall = Robolectric.buildActivity(EmallHomeActivity.class).setup().get();
        clickRow(mall.findViewById(R.id.recyclerView), 2);
        EmallSortActivity stationery = startNext(EmallSortActivity.class);
        assertEquals("文具用品", text(stationery, R.id.tvTitle));
        // Page 1 of the category's pager holds the product opened next.
        RecyclerView pens = page((ViewPager) stationery.findViewById(R.id.viewPager), 1).findViewById(R.id.recyclerView);
        clickRow(pens, 0);
        ProductDetailActivity product = startNext(ProductDetailActivity.class);
        waitFor(() -> "自动铅笔套装（含笔芯）".equals(text(product, R.id.tvProductName)));
        assertEquals("运费：¥ 8.00", text(product, R.id.tvFare));
    }

    @Test
    public void submitWithAnAddressAddedAndChosen() throws Exception
    {
        startLoggedIn("13800000003");
        ProductDetailActivity product = product("702");
        product.findViewById(R.id.tvBuyNow).performClick();
        SubmitOrderActivity submit = startNext(SubmitOrderActivity.class);
        // The add-address row is shown while no address is chosen, so submitting now gives the
        // 请选择收货地址 toast.
        waitFor(() -> submit.findViewById(R.id.rlAddReceiptsLocation).isShown());
        submit.findViewById(R.id.tvSubmitOrder).performClick();
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());

        submit.findViewById(R.id.rlAddReceiptsLocation).performClick();
        ReceiptsLocationActivity addresses = startNext(ReceiptsLocationActivity.class);
        RecyclerView rows = addresses.findViewById(R.id.recyclerView);
        // Row 0 of the address list holds the add button; once saved, the new address is row 1,
        // and tapping it picks it and closes the list.
        rowAt(rows, 0).findViewById(R.id.tvAddAddress).performClick();
        ((EditText) addresses.findViewById(R.id.etConsignee)).setText("李娜");
        ((EditText) addresses.findViewById(R.id.etPhone)).setText("13800000003");
        ((EditText) addresses.findViewById(R.id.etStreet)).setText("体育西路100号");
        addresses.findViewById(R.id.tvRegion).performClick();
        PopupWindow area = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The region picker is confirmed at its default selection; only the street is asserted
        // later, via endsWith.
        area.getContentView().findViewById(R.id.tvConfirm).performClick();
        addresses.findViewById(R.id.tvSaveAddress).performClick();
        clickRow(rows, 1);
        waitFor(addresses::isFinishing);

        // The consignee and the payable amount both appear once the picked address comes back, so
        // they are polled together.
        waitFor(() -> "李娜".equals(text(submit, R.id.tvReceiptsName)) && "¥ 27.90".equals(text(submit, R.id.tvShouldPay)));
        submit.findViewById(R.id.tvSubmitOrder).performClick();
        EmallPayActivity pay = startNext(EmallPayActivity.class);
        assertEquals("¥ 27.90", text(pay, R.id.tvPayAmount));
        EmallData.Order order = lastOrder();
        // User, status and consignee are joined into one string so that one assertion covers all
        // three fields.
        assertEquals("2002 10 李娜", order.userId + " " + order.orderStatus + " " + order.receipt.get("consignee"));
        assertTrue(order.receipt.get("address").endsWith("体育西路100号"));
    }

    @Test
    public void payingWithoutWechatLeavesTheOrderUnpaid() throws Exception
    {
        // Service position 1 of payService is ordered for the child and pay is pressed.
        EmallPayActivity pay = payForService(startLoggedIn("13800000002"), "payService", 1);
        // When pay cannot start, only a toast is shown: the order stays "10", its payment record
        // exists but is unpaid, and the pay screen stays open.
        waitFor(() -> "无法打开微信支付，请确认已安装微信".equals(ShadowToast.getTextOfLatestToast()));
        EmallData.Order order = lastOrder();
        assertEquals("10", order.orderStatus);
        assertTrue(server.store().emall.payments.values().stream().anyMatch(p -> p.orderNo.equals(order.orderNo) && !p.paid));
        assertTrue(!pay.isFinishing());
    }

    @Test
    public void aTalentTestOrderForTheChildIsEvaluated() throws Exception
    {
        // Position 0 of the talentTest module is ordered; the stored order must carry the child's
        // name.
        payForService(startLoggedIn("13800000002"), "talentTest", 0);
        EmallData.Order order = lastOrder();
        assertEquals("张小明", order.service.get("studentName"));
        // The payment is settled through PayHandlers.notifyPaid, which must return true. Then a
        // PayResp with errCode 0 goes to a freshly built WXPayEntryActivity, and it must start the
        // order-complete screen.
        assertTrue(PayHandlers.notifyPaid(server.store(), order.orderNo));
        PayResp paid = new PayResp();
        paid.errCode = 0;
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(paid);
        OrderCompleteActivity complete = startNext(OrderCompleteActivity.class);
        assertTrue(complete.findViewById(R.id.tvStartEvaluate).isShown());

        complete.findViewById(R.id.tvViewOrder).performClick();
        // The view-order intent builds the mall home, which starts the order list and then that
        // order's detail; they are taken from the start queue in that order.
        Robolectric.buildActivity(EmallHomeActivity.class, waitForStart(EmallHomeActivity.class)).setup();
        MyOrderActivity orders = startNext(MyOrderActivity.class);
        OrderDetailActivity detail = startNext(OrderDetailActivity.class);
        RecyclerView list = page((ViewPager) orders.findViewById(R.id.viewPager), 0).findViewById(R.id.recyclerView);
        rowAt(list, 0).findViewById(R.id.tvStartEvaluate).performClick();
        // The evaluation page URL carries the order number as its query.
        String url = "https://www.campus.example/evaluate/index.html?orderNo=" + order.orderNo;
        assertEquals(url, waitForStart(WebModuleActivity.class).getStringExtra("webUrl"));
        // The detail shows its evaluate button only after loading, and it must open the same URL
        // as the list row's button.
        waitFor(() -> detail.findViewById(R.id.tvStartEvaluate).isShown());
        assertEquals("交易成功", text(detail, R.id.tvOrderStatus));
        detail.findViewById(R.id.tvStartEvaluate).performClick();
        assertEquals(url, waitForStart(WebModuleActivity.class).getStringExtra("webUrl"));
    }

    /** From the home module's service list: the service at position, ordered for the child; pay is pressed. */
    private EmallPayActivity payForService(MainActivity main, String module, int position) throws Exception
    {
        // Opens the module, picks the service at the given position and waits until the child's
        // name is filled in before pressing pay.
        EmallSortActivity services = openHomeModule(main, module, EmallSortActivity.class);
        clickRow(services.findViewById(R.id.recyclerView), position);
        ServiceDetailActivity service = startNext(ServiceDetailActivity.class);
        waitFor(() -> "张小明".equals(text(service, R.id.tvSelectChildName)));
        service.findViewById(R.id.rlPay).performClick();
        EmallPayActivity pay = startNext(EmallPayActivity.class);
        pay.findViewById(R.id.tvPay).performClick();
        // Returns only after the store holds a payment record, so callers can read the order and
        // payment straight away.
        waitFor(() -> !server.store().emall.payments.isEmpty());
        return pay;
    }

    /**
     * Builds the product screen for one id and waits until its name text is non-empty.
     */
    private ProductDetailActivity product(String productId) throws Exception
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("productId", productId);
        ProductDetailActivity product = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        waitFor(() -> text(product, R.id.tvProductName).length() > 0);
        return product;
    }

    /**
     * Returns the last order in the map's iteration order, or null if there are none; it is the
     * newest only if that map keeps insertion order.
     */
    private EmallData.Order lastOrder()
    {
        EmallData.Order last = null;
        for (EmallData.Order order : server.store().emall.orders.values()) {
            last = order;
        }
        return last;
    }
}
