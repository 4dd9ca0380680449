/*
 * Receives payment results from the WeChat Open SDK: on creation it passes its launch intent to
 * the SDK, which calls onResp with the response. A type-5 response with errCode 0 is rebroadcast
 * under "action_wechat_pay_result" to receivers holding the named permission. Every type-5
 * response closes the activity, and requests are ignored.
 */
package com.valrinia.intelligenceschool.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valrinia.intelligenceschool.log.Logger;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        setIntent(getIntent());
        // handleIntent calls back into onResp on this activity with the payment response.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    public void onResp(com.tencent.mm.opensdk.modelbase.BaseResp resp) {
        // This runs before the type check, so each response's code is logged, even ones that are
        // not handled.
        Logger.log("onPayFinish, errCode = " + resp.errCode);

        // Only responses whose getType() returns 5 are handled here. Any other response leaves this
        // activity open.
        if (resp.getType() == 5) {
            if(resp.errCode == 0){
                //支付成功
                Intent intent = new Intent();
                intent.setAction("action_wechat_pay_result");
                // This is always 0, because it sits inside the resp.errCode == 0 check.
                intent.putExtra("wechatResult", resp.errCode);
                // The second argument limits delivery to receivers that hold this permission.
                sendBroadcast(intent, "com.eleeda.define.permission.broadcast.receiver");
            }
            // This runs for success and failure alike, so the activity closes even when no
            // broadcast was sent.
            finish();
        }
    }

    @Override
    public void onReq(com.tencent.mm.opensdk.modelbase.BaseReq baseRequest) {

    }
}
