/*
 * Checks that WXEntryActivity shows a dialog after WeChat answers a share request with success.
 */
package com.valrinia.intelligenceschool.wxapi;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.valrinia.intelligenceschool.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

public class WXEntryActivityTest extends AppTestBase
{
    @Test
    public void weChatsAnswerToTheShareIsShown()
    {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // In the WeChat SDK, errCode 0 means the request succeeded.
        resp.errCode = 0;
        activity.onResp(resp);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
