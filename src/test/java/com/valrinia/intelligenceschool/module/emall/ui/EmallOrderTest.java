/*
 * Robolectric tests of mall orders as seen by the account 13800000002. The cancel test starts from
 * the mall's personal centre, whose badge counts lead to the order list opened on its to-pay page.
 * The other two use openShippedOrder, which reaches the shipped order's detail through the
 * payService module's order button. Each test checks the screen text and, where an action changes
 * state, the stored order status.
 */
package com.valrinia.intelligenceschool.module.emall.ui;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

public class EmallOrderTest extends AppTestBase
{
    @Test
    public void cancelAnUnpaidOrderFromThePersonalCentre() throws Exception
    {
        startLoggedIn("13800000002");
        EmallHomeActivity mall = Robolectric.buildActivity(EmallHomeActivity.class).setup().get();
        mall.findViewById(R.id.nav_item_c).performClick();
        // The badge view does not exist until the personal centre tab has inflated, so the lambda
        // checks for null before reading its text.
        waitFor(() -> mall.findViewById(R.id.tvWaitPayUnReadCount) != null && "1".equals(text(mall, R.id.tvWaitPayUnReadCount)));
        assertEquals("1", text(mall, R.id.tvWaitReceiptsUnReadCount));
        mall.findViewById(R.id.rlWaitPay).performClick();
        MyOrderActivity orders = startNext(MyOrderActivity.class);
        ViewPager pager = orders.findViewById(R.id.viewPager);
        // Opening from the to-pay badge puts the pager on page 1, which is waited for before its
        // list is read.
        waitFor(() -> pager.getCurrentItem() == 1);
        RecyclerView toPay = page(pager, 1).findViewById(R.id.recyclerView);
        rowAt(toPay, 0).findViewById(R.id.tvCancelOrder).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        // Cancelling moves the stored status of this order number to "11".
        waitFor(() -> "11".equals(server.store().emall.orders.get("E2024091000002").orderStatus));
        RecyclerView all = page(pager, 0).findViewById(R.id.recyclerView);
        // The all-orders page is page 0; its first row must then read 订单已取消.
        waitFor(() -> "订单已取消".equals(((TextView) rowAt(all, 0).findViewById(R.id.tvOrdersStatus)).getText().toString()));
    }

    @Test
    public void confirmingReceiptShowsTheTradeDone() throws Exception
    {
        OrderDetailActivity detail = openShippedOrder();
        detail.findViewById(R.id.rlConfirmReceipts).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        waitFor(() -> "交易成功".equals(text(detail, R.id.tvOrderStatus)));
        // Confirming receipt stores status "50" for the shipped order and shows the
        // completed-order actions.
        assertEquals("50", server.store().emall.orders.get("E2024090500001").orderStatus);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llOrderCompleteOperational).getVisibility());
    }

    @Test
    public void logisticsOfAShippedOrderShowTheStoredTrace() throws Exception
    {
        OrderDetailActivity detail = openShippedOrder();
        detail.findViewById(R.id.rlWaitReceiptsViewLogistics).performClick();
        LogisticsActivity logistics = startNext(LogisticsActivity.class);
        RecyclerView rows = logistics.findViewById(R.id.recyclerView);
        // Five rows are expected: a header at row 0 with company, tracking number and state, and
        // trace entries in rows 1 to 4.
        waitFor(() -> rows.getAdapter().getItemCount() == 5);
        View header = rowAt(rows, 0);
        // The header's three fields are joined with single spaces so that they can be compared in
        // one assertion.
        assertEquals("顺丰速运 SF1234567890123 在途中", ((TextView) header.findViewById(R.id.tvCompany)).getText() + " "
                + ((TextView) header.findViewById(R.id.tvId)).getText() + " " + ((TextView) header.findViewById(R.id.tvStatus)).getText());
        assertEquals("【广州市】快件到达 广州天河集散中心", ((TextView) rowAt(rows, 1).findViewById(R.id.tvDetailInfo)).getText().toString());
        assertEquals("您的订单开始处理", ((TextView) rowAt(rows, 4).findViewById(R.id.tvDetailInfo)).getText().toString());
    }

    /** Home module 服务缴费 → 订单 → the shipped order's detail. */
    private OrderDetailActivity openShippedOrder() throws Exception
    {
        EmallSortActivity services = openHomeModule(startLoggedIn("13800000002"), "payService", EmallSortActivity.class);
        services.findViewById(R.id.tvRight).performClick();
        MyOrderActivity orders = startNext(MyOrderActivity.class);
        RecyclerView all = page((ViewPager) orders.findViewById(R.id.viewPager), 0).findViewById(R.id.recyclerView);
        // Row 1 of the all-orders page is the shipped order; the detail is ready once its status
        // reads 待收货....
        clickRow(all, 1);
        OrderDetailActivity detail = startNext(OrderDetailActivity.class);
        waitFor(() -> "待收货...".equals(text(detail, R.id.tvOrderStatus)));
        return detail;
    }
}
