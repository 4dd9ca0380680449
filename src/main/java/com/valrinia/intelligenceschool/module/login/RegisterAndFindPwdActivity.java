/*
 * Serves both first-time password setup (layoutType 0) and forgotten-password reset (layoutType 1)
 * on one form: account, phone, SMS code and new password. Sending a code goes through SMSSDK. Its
 * callback either restarts the countdown that keeps the send button disabled, or shows the error
 * detail and re-enables the button. countdownHandler and countdownTask repost each other once a
 * second until the count reaches zero. Submitting checks the fields and calls
 * LoginApi.resetPassword, and the screen closes on success. SMSSDK handlers and pending countdown
 * ticks are released in onDestroy.
 */
package com.valrinia.intelligenceschool.module.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.app.EleedaApplication;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.module.login.api.LoginApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.util.DateUtils;
import com.valrinia.intelligenceschool.util.GreenLinkSpan;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首次密码设置和忘记密码共用
 *
 */
public class RegisterAndFindPwdActivity extends BaseBackActivity {
    /**
     * Read from the "layoutType" extra in initView; a missing extra gives 0.
     */
    private int layoutType = 0;
    private EditText accountInput;
    private EditText phoneInput;
    private EditText passwordInput;
    private EditText verificationCodeInput;
    private Button sendCodeButton; //获取验证码
    private TextView protocolView;

    /**
     * True when the login screen forces a password change; it hides the back arrow.
     */
    private boolean isNeed;

    /**
     * Registered with SMSSDK in initData and removed in onDestroy. View changes go through
     * countdownHandler or runOnUiThread instead of touching views directly.
     */
    private EventHandler smsEventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            // RESULT_COMPLETE with EVENT_GET_VERIFICATION_CODE restarts the countdown from 60. Any
            // other result treats data as a Throwable whose message is JSON with a "detail" field.
            if (result == SMSSDK.RESULT_COMPLETE) {
                // A completed result for any other event does nothing here.
                if (event != 3 && event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    resetCountdown();
                    countdownHandler.postDelayed(countdownTask, 0);
                }
            } else {
                // The failure data is cast to Throwable without a check, and its message is passed
                // to showErrorDetail for JSON parsing.
                Throwable throwable = (Throwable) data;
                String info = throwable.getMessage();
                showErrorDetail(info);
                // Re-enables the send button, which onClickSendVerificationCode disabled, so the
                // user can try again.
                if (sendCodeButton != null) {
                    countdownHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendCodeButton.setEnabled(true);
                            sendCodeButton.setText(getString(R.string.register_send_verification_code));
                        }
                    });
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.register_find_pwd_activity;
    }

    @Override
    protected void initView() {
        accountInput = (EditText) findView(R.id.etAccount);
        phoneInput = (EditText) findView(R.id.etPhone);
        verificationCodeInput = (EditText) findView(R.id.etVerificationCode);
        sendCodeButton = (Button) findView(R.id.btnGetVerificationCode);
        protocolView = (TextView) findView(R.id.tvUserProtocol);
        passwordInput = (EditText) findView(R.id.etPwd);

        Intent intent = getIntent();
        layoutType = intent.getIntExtra("layoutType", 0);
        isNeed = intent.getBooleanExtra("isNeed", false); //是否强制修改密码

        // Any layoutType other than 0 or 1 keeps the title and password hint from the layout.
        if (layoutType == 0) {
            //首次密码设置
            setCenterText(R.string.register);
            passwordInput.setHint(R.string.register_new_pwd_hint);

        } else if (layoutType == 1) {
            //忘记密码
            setCenterText(R.string.forget_pwd);
            passwordInput.setHint(R.string.register_setting_pwd_hint);
        }

        // Only the back arrow is hidden.
        if (isNeed) {
            ivLeft.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initData() {
        errorLayout.setErrorType(4);

        // The SDK is initialised before the event handler is registered, and both happen before
        // any code can be requested.
        SMSSDK.initSDK(EleedaApplication.getAppContext(), "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
        SMSSDK.registerEventHandler(smsEventHandler);

        setUserProtocolText();
    }

    /**
     * 用户协议
     */
    private void setUserProtocolText() {
        String text = "我同意《最终用户许可协议》";
        String highlightKey = "《最终用户许可协议》";

        // Same span layout as the login screen: the key sits at 3..13 of the 13-character text.
        int start = text.indexOf(highlightKey);
        int end = start + highlightKey.length();
        SpannableStringBuilder protocolText = new SpannableStringBuilder(text);
        protocolText.setSpan(
                new ForegroundColorSpan(Color.rgb(99, 178, 37)),
                start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        );
        protocolText.setSpan(new GreenLinkSpan() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(RegisterAndFindPwdActivity.this, UserProtocolActivity.class);
                        startActivity(intent);
                    }
                }, start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        // Needed so touches reach the click span and open UserProtocolActivity.
        protocolView.setMovementMethod(LinkMovementMethod.getInstance());
        protocolView.setText(protocolText);
    }

    //---------------------------------短信验证码

    private int countdown = 60;
    /**
     * Each message takes one off countdown. From a reset value of 60, the first tick shows 59 and
     * each later tick comes 1000 ms after the last, so 59 down to 1 is shown. When countdown
     * reaches 0 the button is enabled again.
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
                // Stops the countdown by removing any pending task, which ends the chain that
                // countdownTask and this handler keep going.
                countdownHandler.removeCallbacks(countdownTask);
                sendCodeButton.setEnabled(true);
                sendCodeButton.setText(getString(R.string.register_send_verification_code));
            }

        }
    };
    /**
     * Bridges postDelayed and handleMessage: posting this task sends message 0, which runs one
     * countdown tick.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdownHandler.sendEmptyMessage(0);
        }
    };

    /**
     * Called before the first tick is posted, so each successful request starts from 60 again.
     */
    private void resetCountdown() {
        countdown = 60;
    }

    private void showErrorDetail(String detailInfo) {
        try {
            // Expects a JSON object with a string "detail". Input that is not JSON or has no
            // "detail" only prints the stack trace, and no toast is shown.
            JSONObject jsonObject = new JSONObject(detailInfo);
            final String info = jsonObject.getString("detail");
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.showShortToast(info);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Click handler for the send-code button. It first checks that the phone is filled in and
     * passes DateUtils.isMobileNumber.
     */
    public void onClickSendVerificationCode(View view) {
        String phone = phoneInput.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            ToastHelper.showShortToast("请填写手机号");
            return;
        }

        if (!DateUtils.isMobileNumber(phone)) {
            ToastHelper.showShortToast("请填写正确的手机号码");
            return;
        }

        // Requests the SMS code with country code 86. The result arrives later in smsEventHandler.
        SMSSDK.getVerificationCode("86", phone);
        // The button stays disabled until the countdown ends or the SMS callback reports a
        // failure.
        sendCodeButton.setEnabled(false);
    }

    //---------------------------------短信验证码

    /**
     * 点击确定后提交请求
     */
    public void onClickOK(View view) {
        submitRegister();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every SMSSDK event handler, so no callback reaches this finished activity.
        SMSSDK.unregisterAllEventHandler();
        // Clears queued ticks and posted tasks, so no countdown tick touches the button after the
        // screen is gone.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Fields are trimmed, then checked in order: account, phone, code, password. The first empty
     * one stops the submit with a toast.
     */
    private void submitRegister() {
        final String account = accountInput.getText().toString().trim();
        final String phone = phoneInput.getText().toString().trim();
        final String code = verificationCodeInput.getText().toString().trim();
        final String pwd = passwordInput.getText().toString().trim();

        if (TextUtils.isEmpty(account)) {
            ToastHelper.showShortToast("账号不能为空");
            return;
        }

        if (TextUtils.isEmpty(phone)) {
            ToastHelper.showShortToast("手机号不能为空");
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

        // Length is counted after trimming, so "12345" or "12345 " is rejected and "123456"
        // passes.
        if (pwd.length() < 6) {
            ToastHelper.showShortToast("密码必须大于等于6位");
            return;
        }

        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessageRes(R.string.modifying);
        loadingDialog.show();

        LoginApi loginApi = new LoginApi();
        // Sends account, new password and SMS code. The phone is only checked for emptiness here
        // and is not passed to resetPassword.
        loginApi.resetPassword(account, pwd, code, new ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                CommonResponse response = (CommonResponse) o;
                // On a non-null response the screen shows the success toast, closes the dialog and
                // finishes, returning to the previous activity.
                if (response != null) {
                    ToastHelper.showShortToast(R.string.modify_success);
                    loadingDialog.dismiss();
                    finish();
                }
            }

            @Override
            public void onError(Integer errorCode, String message) {
                // On failure the screen stays open with its fields kept, so the user can correct
                // the input and submit again.
                ToastHelper.showShortToast(message);
                loadingDialog.dismiss();
            }
        });
    }

}
