/*
 * Registers an account by phone in two steps. An SMS code is requested through SMSSDK, which
 * reports back to smsEventHandler, and a register request then sends the phone, code and password
 * to the server. On success, the same phone and password log in, the login result is stored in
 * preferences and the user session, and the activity moves to CompleteUserInfoActivity and
 * finishes. The countdown field, countdownHandler and countdownTask together drive the code
 * button's wait. onDestroy stops both the SMS handlers and any pending ticks.
 */
package com.valrinia.intelligenceschool.module.register.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.igexin.sdk.PushManager;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.app.EleedaApplication;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.LoginUser;
import com.valrinia.intelligenceschool.entity.LoginUserResponse;
import com.valrinia.intelligenceschool.module.login.api.LoginApi;
import com.valrinia.intelligenceschool.module.register.api.RegisterRequest;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.push.EleedaIntentService;
import com.valrinia.intelligenceschool.push.EleedaPushService;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.AesUtil;
import com.valrinia.intelligenceschool.util.DateUtils;
import com.valrinia.intelligenceschool.util.PreferenceUtils;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号注册：短信验证码 + 密码注册，注册成功后登录并进入完善个人信息
 */
public class RegisterActivity extends BaseBackActivity implements View.OnClickListener {

    private EditText phoneInput;
    private EditText verificationCodeInput;
    private EditText passwordInput;
    private Button sendCodeButton; //获取验证码
    private Button registerButton;

    /**
     * Receives SMSSDK events. A completed event other than getting a code is ignored, and on
     * failure data is cast to a Throwable whose message is parsed as JSON.
     */
    private EventHandler smsEventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            // 验证码发送成功后开始倒计时，失败时提示原因并恢复按钮
            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    countdown = 60;
                    // A zero delay runs the first tick at once, which drops the count to 59 before
                    // it is ever shown.
                    countdownHandler.postDelayed(countdownTask, 0);
                }
            } else {
                Throwable throwable = (Throwable) data;
                showErrorDetail(throwable.getMessage());
                // The button is reset through countdownHandler, so the change runs on the main
                // thread that created the handler and not inside the SDK callback.
                countdownHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sendCodeButton.setEnabled(true);
                        sendCodeButton.setText(getString(R.string.register_send_verification_code));
                    }
                });
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        setCenterText(R.string.register);
        phoneInput = (EditText) findView(R.id.etPhone);
        verificationCodeInput = (EditText) findView(R.id.etVerificationCode);
        passwordInput = (EditText) findView(R.id.etPwd);
        sendCodeButton = (Button) findView(R.id.btnGetVerificationCode);
        registerButton = (Button) findView(R.id.btnRegister);

        sendCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        errorLayout.setErrorType(4);

        SMSSDK.initSDK(EleedaApplication.getAppContext(), "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
        // The handler is registered before any code can be requested, and onDestroy removes it
        // again.
        SMSSDK.registerEventHandler(smsEventHandler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGetVerificationCode:
                sendVerificationCode();
                break;
            case R.id.btnRegister:
                register();
                break;
        }
    }

    //---------------------------------短信验证码

    private int countdown = 60;

    /**
     * Each message is one tick: decrement the count, then either show the remaining seconds and
     * schedule the next tick a second later, or re-enable the button. Starting from 60, the label
     * runs from 59 down to 1, and the 60th tick, about 59 seconds after the first, restores the
     * button.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            countdown--;
            if (countdown > 0) {
                sendCodeButton.setEnabled(false);
                sendCodeButton.setText(getString(R.string.verification_code_time, countdown));
                countdownHandler.postDelayed(countdownTask, 1000);
            } else {
                countdownHandler.removeCallbacks(countdownTask);
                sendCodeButton.setEnabled(true);
                sendCodeButton.setText(getString(R.string.register_send_verification_code));
            }
        }
    };

    /**
     * Turns the delayed post into an empty message so that handleMessage does the work.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdownHandler.sendEmptyMessage(0);
        }
    };

    /**
     * Expects the SDK error text to be a JSON object with a detail field; anything else is logged
     * and no toast appears. runOnUiThread shows the toast at once on the main thread and posts it
     * there from any other thread.
     */
    private void showErrorDetail(String detailInfo) {
        try {
            JSONObject jsonObject = new JSONObject(detailInfo);
            final String info = jsonObject.getString("detail");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.showShortToast(info);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendVerificationCode() {
        // Trimmed, so spaces around the number are ignored.
        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastHelper.showShortToast("请填写手机号");
            return;
        }
        if (!DateUtils.isMobileNumber(phone)) {
            ToastHelper.showShortToast("请填写正确的手机号码");
            return;
        }
        // The country code is fixed at 86. The button stays disabled until the SDK answers, and
        // then either the countdown or the failure path re-enables it.
        SMSSDK.getVerificationCode("86", phone);
        sendCodeButton.setEnabled(false);
    }

    //---------------------------------短信验证码

    /**
     * 注册，成功后用手机号和密码登录
     */
    private void register() {
        final String phone = phoneInput.getText().toString().trim();
        String code = verificationCodeInput.getText().toString().trim();
        // The password is trimmed too, so leading and trailing spaces are neither checked nor
        // sent.
        final String pwd = passwordInput.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            ToastHelper.showShortToast("手机号不能为空");
            return;
        }
        if (!DateUtils.isMobileNumber(phone)) {
            ToastHelper.showShortToast("请填写正确的手机号码");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastHelper.showShortToast("验证码不能为空");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastHelper.showShortToast("密码不能为空");
            return;
        }
        // Counts the trimmed length: "12345" is rejected and "123456" passes.
        if (pwd.length() < 6) {
            ToastHelper.showShortToast("密码必须大于等于6位");
            return;
        }

        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessageRes(R.string.registering);
        loadingDialog.show();
        // On failure the server's message is toasted and the form stays filled for another try.
        new RegisterRequest().registerByMobile(phone, code, pwd, new ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                loadingDialog.dismiss();
                login(phone, pwd);
            }

            @Override
            public void onError(Integer errorCode, String message) {
                loadingDialog.dismiss();
                ToastHelper.showShortToast(message);
            }
        });
    }

    /**
     * Logs in with the credentials just registered. On failure the session is marked uninitialized
     * and the user stays on this screen.
     */
    private void login(String account, String password) {
        // 与登录页一样，先清掉旧的登录信息
        PreferenceUtils.putValue(this, "loginAccount", "0");
        PreferenceUtils.putValue(this, "token", "");

        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessageRes(R.string.loading_msg_login_wait);
        loadingDialog.show();
        new LoginApi().login(account, password, new ApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                loadingDialog.dismiss();
                LoginUser loginUser = ((LoginUserResponse) obj).data;
                saveLoginInfo(loginUser);
                // This screen finishes, so Back from the next screen does not return here.
                startActivity(new Intent(RegisterActivity.this, CompleteUserInfoActivity.class));
                finish();
            }

            @Override
            public void onError(Integer errorCode, String message) {
                UserSession.getInstance().setInitialized(false);
                loadingDialog.dismiss();
                ToastHelper.showShortToast(message);
            }
        });
    }

    /**
     * 保存登录信息（同登录页）；融云在完善个人信息保存后连接
     */
    private void saveLoginInfo(LoginUser loginUser) {
        // Push is set up with the application context before any login data is written.
        PushManager.getInstance().initialize(EleedaApplication.getAppContext(), EleedaPushService.class);
        PushManager.getInstance().registerPushIntentService(EleedaApplication.getAppContext(), EleedaIntentService.class);

        // If encryption throws, the remaining preference writes are skipped, leaving loginAccount
        // as "0" and token empty as login() set them. The session below is still filled, so the
        // in-memory login holds even when storage did not.
        try {
            PreferenceUtils.putValue(this, "token", AesUtil.encrypt("YOUR_AES_KEY_16B", loginUser.token));
            PreferenceUtils.putValue(this, "account", loginUser.account);
            PreferenceUtils.putValue(this, "loginAccount", loginUser.userId);  /***存储userId******/
        } catch (Exception e) {
            e.printStackTrace();
        }
        UserSession.getInstance().setLoginUser(loginUser);
        UserSession.getInstance().setInitialized(true);
        UserSession.getInstance().setHomeModules(loginUser.systemFnList);
        // Only receivers holding the permission get the login-complete broadcast.
        sendBroadcast(new Intent("action_login_complete"),
                "com.eleeda.define.permission.broadcast.receiver");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SMSSDK.unregisterAllEventHandler();
        // Clearing every pending callback and message stops the countdown from touching the button
        // after the activity is gone.
        countdownHandler.removeCallbacksAndMessages(null);
    }
}
