/*
 * A test that follows a parent's class order from the mine tab to a failed payment. It opens My
 * Order, checks the paid and unpaid labels of the first two rows and opens the unpaid one. The pay
 * button there ends with a toast because WeChat cannot be opened. The order stays in status "0" in
 * the store, and the detail keeps showing it as unpaid.
 */
package com.valrinia.intelligenceschool.module.order.ui;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.module.main.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class ClassOrderTest extends AppTestBase
{
    @Test
    public void classOrdersFromTheMineTabStayUnpaidAfterPaying() throws Exception
    {
        MainActivity main = startLoggedIn("13800000002");
        main.findViewById(R.id.nav_item_d).performClick();
        waitFor(() -> main.findViewById(R.id.tvMyOrder) != null);
        main.findViewById(R.id.tvMyOrder).performClick();
        MyOrderActivity orders = startNext(MyOrderActivity.class);
        RecyclerView rows = orders.findViewById(R.id.recyclerView);
        // The adapter is set only after the orders load, so the check guards against null before
        // counting rows.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 2);
        // Row 1 is paid and row 0 is unpaid, and row 0 is the one opened.
        assertEquals("已付款", ((TextView) rowAt(rows, 1).findViewById(R.id.tvPay)).getText().toString());
        assertEquals("待付款", ((TextView) rowAt(rows, 0).findViewById(R.id.tvPay)).getText().toString());
        clickRow(rows, 0);

        OrderDetailActivity detail = startNext(OrderDetailActivity.class);
        // The pay button is shown only once the detail has loaded.
        waitFor(() -> detail.findViewById(R.id.tvPay).isShown());
        assertEquals("一年级一班 书法兴趣课（秋季学期）", text(detail, R.id.tvDescription));
        detail.findViewById(R.id.tvPay).performClick();
        waitFor(() -> "无法打开微信支付，请确认已安装微信".equals(ShadowToast.getTextOfLatestToast()));
        // The failed payment leaves the order's status unchanged in the store.
        assertEquals("0", server.store().emall.classOrders.get("C2024090100001").orderStatus);
        assertEquals("待付款", text(detail, R.id.tvOrderStatus));
    }
}
