/*
 * Registers this activity with the WeChat Open SDK when it is created, hands its launch intent and
 * any later intent to the SDK, and then at once sends a text share request. The IWXAPI handle is
 * built in onCreate and reused by shareText and onNewIntent, so both need onCreate to have run
 * first. The SDK calls back into onResp or onReq; responses are logged and answered with a dialog,
 * and requests are ignored.
 */
package com.valrinia.intelligenceschool.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valrinia.intelligenceschool.log.Logger;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        // registerApp's boolean result only chooses which marker is printed; the intent is still
        // handled and the share still sent either way.
        if (api.registerApp("YOUR_WECHAT_APP_ID")) {
            System.out.println("aaaaa");
        }else {
            System.out.println("22222222");
        }

        // handleIntent needs the api built above; when the intent carries an SDK message it calls
        // onResp or onReq on this activity.
        api.handleIntent(getIntent(), this);


        shareText();
    }


    private void shareText() {
        // initialize a text object
        WXTextObject textObject = new WXTextObject();
        textObject.text = "textObject.text";

        // initialize a WXMediaMessage object
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;
        msg.description = "description";

        // construct a request
        com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req req = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req();
        // The transaction id is "text" plus the current milliseconds, which lets each request be
        // told apart.
        req.transaction = appendTimestamp("text");
        req.message = msg;
        req.scene = 0;

        // call api to send data to wx
        api.sendReq(req);
    }

    private String appendTimestamp(String key) {
        // A null key gives the bare millisecond count; otherwise the millis are appended, so
        // "text" at 1234 ms gives "text1234".
        return (key == null) ? String.valueOf(System.currentTimeMillis()) : key + System.currentTimeMillis();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent keeps getIntent() pointing at the newest intent before it is passed to the
        // SDK.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onResp(com.tencent.mm.opensdk.modelbase.BaseResp baseResp) {
        Logger.log("errCode==" + baseResp.errCode + ";errStr==" + baseResp.errStr);

        new AlertDialog.Builder(this)
                .show();
    }

    @Override
    public void onReq(com.tencent.mm.opensdk.modelbase.BaseReq baseRequest) {

    }
}
