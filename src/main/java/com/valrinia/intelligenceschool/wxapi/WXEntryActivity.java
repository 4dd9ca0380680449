package com.valrinia.intelligenceschool.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.f.a.a.e.g;
import com.f.a.a.e.h;
import com.f.a.a.g.a_2;
import com.f.a.a.g.b_2;
import com.f.a.a.g.d;
import com.valrinia.intelligenceschool.util.Logger;

public class WXEntryActivity extends Activity implements b_2 {

    private a_2 api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = d.a(this, "YOUR_WECHAT_APP_ID");

        if (api.a("YOUR_WECHAT_APP_ID")) {
            System.out.println("aaaaa");
        }else {
            System.out.println("22222222");
        }

        api.a(getIntent(), this);


        // This runs on every onCreate, so it runs again whenever the activity is recreated.
        shareText();
    }


    private void shareText() {
        // initialize a text object
        h textObject = new h();
        textObject.a = "textObject.text";

        // initialize a WXMediaMessage object
        g msg = new g();
        msg.e = textObject;
        msg.c = "description";

        // construct a request
        com.f.a.a.e.d.a_2 req = new com.f.a.a.e.d.a_2();
        req.a = appendTimestamp("text");
        req.c = msg;
        req.d = 0;

        // call api to send data to wx
        api.a(req);
    }

    private String appendTimestamp(String key) {
        // For a null key the result is just the milliseconds. Otherwise the key is joined directly
        // to them: "text" at 1234 ms gives "text1234".
        return (key == null) ? String.valueOf(System.currentTimeMillis()) : key + System.currentTimeMillis();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Without this, a later getIntent() would still return the intent that first created the
        // activity.
        setIntent(intent);
        api.a(intent, this);
    }

    @Override
    public void a(com.f.a.a.c.b_2 baseResp) {
        Logger.log("errCode==" + baseResp.a + ";errStr==" + baseResp.b);

        new AlertDialog.Builder(this)
                .show();
    }

    @Override
    public void a(com.f.a.a.c.a_2 baseRequest) {

    }
}
