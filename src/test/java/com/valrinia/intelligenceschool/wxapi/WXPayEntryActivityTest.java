package com.valrinia.intelligenceschool.wxapi;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.tencent.mm.opensdk.modelpay.PayResp;
import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.module.emall.ui.EmallPayActivity;
import com.valrinia.intelligenceschool.module.emall.ui.EmallSortActivity;
import com.valrinia.intelligenceschool.module.emall.ui.MyOrderActivity;
import com.valrinia.intelligenceschool.module.emall.ui.OrderCompleteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import campus.server.PayHandlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WXPayEntryActivityTest extends AppTestBase
{
    @Test
    public void aPaidResultOpensTheOrderComplete() throws Exception
    {
        EmallSortActivity services = openHomeModule(startLoggedIn("13800000002"), "payService", EmallSortActivity.class);
        services.findViewById(R.id.tvRight).performClick();
        MyOrderActivity orders = startNext(MyOrderActivity.class);
        RecyclerView toPay = page((ViewPager) orders.findViewById(R.id.viewPager), 1).findViewById(R.id.recyclerView);
        rowAt(toPay, 0).findViewById(R.id.tvPayNow).performClick();
        EmallPayActivity pay = startNext(EmallPayActivity.class);
        pay.findViewById(R.id.tvPay).performClick();
        waitFor(() -> !server.store().emall.payments.isEmpty());
        assertEquals("10", server.store().emall.orders.get("E2024091000002").orderStatus);

        assertTrue(PayHandlers.notifyPaid(server.store(), "E2024091000002"));
        PayResp paid = new PayResp();
        paid.errCode = 0;
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        entry.onResp(paid);
        assertTrue(entry.isFinishing());
        OrderCompleteActivity complete = startNext(OrderCompleteActivity.class);
        assertEquals("E2024091000002", complete.getIntent().getStringExtra("orderNo"));
        assertEquals("30", server.store().emall.orders.get("E2024091000002").orderStatus);
    }
}
