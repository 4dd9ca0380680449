/*
 * Tests how ApiClient handles failures. A stored token the server rejects must yield error 1001
 * and reset the saved login, and a stopped server must yield -100001. The anonymous callback
 * writes into fields shared with waitForReply, which polls them until a reply arrives.
 */
package com.valrinia.intelligenceschool.net;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.app.EleedaApplication;
import com.valrinia.intelligenceschool.module.login.api.LoginApi;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.util.AesUtil;
import com.valrinia.intelligenceschool.util.PreferenceUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ApiClientTest extends AppTestBase
{
    private Object success;
    private Integer errorCode;
    private String errorMsg;

    private final ApiCallback callback = new ApiCallback()
    {
        @Override
        public void onSuccess(Object data)
        {
            success = data;
        }

        @Override
        public void onError(Integer code, String msg)
        {
            errorCode = code;
            errorMsg = msg;
        }
    };

    /**
     * Returns once either callback has fired. If onSuccess fires instead of onError, the (int)
     * cast of a null errorCode throws and the test fails.
     */
    private void waitForReply() throws Exception
    {
        waitFor(() -> success != null || errorCode != null);
    }

    @Test
    public void unknownSessionLogsOut() throws Exception
    {
        // Saves an encrypted token that the server is expected to refuse with code 1001.
        PreferenceUtils.putValue(EleedaApplication.getAppContext(), "token", AesUtil.encrypt("YOUR_AES_KEY_16B", "expired"));
        ApiClient.requestService("/user/logout", "{}", CommonResponse.class, callback);
        waitForReply();
        assertEquals(1001, (int) errorCode);
        // After 1001 the token must be blank and loginAccount must be "0".
        assertEquals("", PreferenceUtils.getValue(EleedaApplication.getAppContext(), "token", "x"));
        assertEquals("0", PreferenceUtils.getValue(EleedaApplication.getAppContext(), "loginAccount", "x"));
    }

    @Test
    public void serverDownGivesNetworkError() throws Exception
    {
        // Stopping the server makes the login request fail to connect, which the client must
        // report as -100001.
        server.stop();
        new LoginApi().login("13800000002", "parent123", callback);
        waitForReply();
        assertEquals(-100001, (int) errorCode);
    }
}
