package com.valrinia.intelligenceschool.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.f.a.a.g.a_2;
import com.f.a.a.g.b_2;
import com.f.a.a.g.d;
import com.valrinia.intelligenceschool.util.Logger;

public class WXPayEntryActivity extends Activity implements b_2 {

    private a_2 api;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = d.a(this, "YOUR_WECHAT_APP_ID");

        setIntent(getIntent());
        api.a(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    public void a(com.f.a.a.c.b_2 resp) {
        Logger.log("onPayFinish, errCode = " + resp.a);

        // Only responses whose a() returns 5 are handled here. Any other response leaves this
        // activity open.
        if (resp.a() == 5) {
            if(resp.a == 0){
                //支付成功
                Intent intent = new Intent();
                intent.setAction("action_wechat_pay_result");
                // This is always 0, because it sits inside the resp.a == 0 check.
                intent.putExtra("wechatResult", resp.a);
                // Only receivers holding the named permission get this broadcast.
                sendBroadcast(intent, "com.eleeda.define.permission.broadcast.receiver");
            }
            finish();
        }
    }

    @Override
    public void a(com.f.a.a.c.a_2 baseRequest) {

    }
}
