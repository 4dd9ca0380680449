/*
 * Runs the login screen: it checks the typed account and password and both agreement checkboxes,
 * then sends the login request through LoginApi. A successful reply is stored in loginUser and
 * handed to the main thread through handler. handleLoginUser then picks a branch from pwdExpire:
 * it saves the session at once, shows an expiring or expired dialog first, or does nothing.
 * saveLoginInfo stores the encrypted token and account in preferences and fills UserSession. It
 * then connects RongIM on a background thread, broadcasts the login and closes the screen. A 1020
 * error instead leads the user to RegisterAndFindPwdActivity to change the password.
 */
package com.valrinia.intelligenceschool.module.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.app.AppDataManager;
import com.valrinia.intelligenceschool.app.EleedaApplication;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.LoginUser;
import com.valrinia.intelligenceschool.entity.LoginUserResponse;
import com.valrinia.intelligenceschool.entity.rongyun.RongYunToken;
import com.valrinia.intelligenceschool.entity.rongyun.RongYunTokenResponse;
import com.valrinia.intelligenceschool.module.communication.api.CommunicationApi;
import com.valrinia.intelligenceschool.module.login.api.LoginApi;
import com.valrinia.intelligenceschool.module.protocol.UserPrivacyPolicyActivity;
import com.valrinia.intelligenceschool.module.register.ui.RegisterActivity;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.push.EleedaIntentService;
import com.valrinia.intelligenceschool.push.EleedaPushService;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.AesUtil;
import com.valrinia.intelligenceschool.util.GreenLinkSpan;
import com.valrinia.intelligenceschool.util.PreferenceUtils;
import com.valrinia.intelligenceschool.util.avatar.AvatarGenerator;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.dialog.CustomDialog;
import com.valrinia.intelligenceschool.widget.dialog.DialogHelper;
import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;
import com.igexin.sdk.PushManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

public class LoginActivity extends BaseBackActivity implements View.OnClickListener {

    private EditText accountInput;
    private EditText passwordInput;
    private CheckBox protocolCheckBox;
    private CheckBox privacyCheckBox;
    private TextView userProtocolView;
    private TextView privacyPolicyView;

    /**
     * Set by validateInput from the trimmed input fields and read by login(), so login() must only
     * run after a passing validateInput.
     */
    private String account;
    private String password;
    /**
     * Written in the login success callback and read by handler, which passes it to
     * handleLoginUser.
     */
    private LoginUser loginUser;
    /**
     * Holds whichever of the change-password or expired-password dialogs was shown last, so
     * onDestroy can dismiss it.
     */
    private CustomDialog dialog;
    private CustomDialog expiryDialog; //密码过期提示框

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity;
    }

    @Override
    protected void initView() {

        setCenterText(R.string.login);
        tvRight.setText(R.string.register);
        ivRight.setVisibility(View.INVISIBLE);
        tvRight.setVisibility(View.INVISIBLE);
        tvRight.setOnClickListener(this);

        accountInput = (EditText) findView(R.id.etAccount);
        passwordInput = (EditText) findView(R.id.etPwd);
        protocolCheckBox = (CheckBox) findView(R.id.cb);
        privacyCheckBox = (CheckBox) findView(R.id.cbUserPrivacy);
        userProtocolView = (TextView) findView(R.id.tvUserProtocol);
        privacyPolicyView = (TextView) findView(R.id.tvUserPrivacyPolicy);

    }

    @Override
    protected void initData() {
        errorLayout.setErrorType(4);

        findViewById(R.id.tvForgetPwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent detail = new Intent(LoginActivity.this, RegisterAndFindPwdActivity.class);
                detail.putExtra("layoutType", 1);
                startActivity(detail);
            }
        });

        setUserProtocolText();
        setPrivacyPolicyText();

        // The "account" key is written by saveLoginInfo, so after a successful login the next
        // visit pre-fills the same account.
        String lastAccount = (String) PreferenceUtils.getValue(this, "account", "");
        if (!TextUtils.isEmpty(lastAccount) && !"0".equals(lastAccount)) {
            accountInput.setText(lastAccount);
        }
    }

    /**
     * 用户协议
     */
    private void setUserProtocolText() {
        String text = "我同意《最终用户许可协议》";
        String highlightKey = "《最终用户许可协议》";

        // The key is a substring of text, so start is never -1: here start is 3 (after the three
        // leading characters) and end is 3 + 10 = 13, the end of the string.
        int start = text.indexOf(highlightKey);
        int end = start + highlightKey.length();
        SpannableStringBuilder protocolText = new SpannableStringBuilder(text);
        // The colour span uses an inclusive end and the click span an exclusive one; both cover
        // the same 3..13 range of the current text.
        protocolText.setSpan(new ForegroundColorSpan(Color.rgb(99, 178, 37)),
                start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        protocolText.setSpan(new GreenLinkSpan() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(LoginActivity.this, UserProtocolActivity.class);
                        startActivity(intent);
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        // Without LinkMovementMethod the TextView does not pass touches to the GreenLinkSpan, so
        // the link would be coloured but not clickable.
        userProtocolView.setMovementMethod(LinkMovementMethod.getInstance());
        userProtocolView.setText(protocolText);
    }

    /**
     * 隐私政策
     */
    private void setPrivacyPolicyText() {
        String text = "我同意《用户隐私政策》";
        String highlightKey = "《用户隐私政策》";

        // Same layout as the user agreement text: the 8-character key starts at 3, so the span
        // runs from 3 to 11.
        int start = text.indexOf(highlightKey);
        int end = start + highlightKey.length();
        SpannableStringBuilder privacyPolicyText = new SpannableStringBuilder(text);
        privacyPolicyText.setSpan(new ForegroundColorSpan(Color.rgb(99, 178, 37)),
                start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        privacyPolicyText.setSpan(new GreenLinkSpan() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(LoginActivity.this, UserPrivacyPolicyActivity.class);
                        startActivity(intent);
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        privacyPolicyView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyPolicyView.setText(privacyPolicyText);
    }

    /**
     * Click handler for the login button; the request is only sent once every check in
     * validateInput passes.
     */
    public void onClickLogin(View view) {
        if (validateInput()) {
            login();
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one toast is shown: empty
     * account or password first, then the licence box, then the privacy box.
     */
    private boolean validateInput() {
        account = accountInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            ToastHelper.showShortToast("用户名或密码不能为空");
            return false;
        }
        if (!protocolCheckBox.isChecked()) {
            ToastHelper.showShortToast("请先同意《最终用户许可协议》");
            return false;
        }
        if (!privacyCheckBox.isChecked()) {
            ToastHelper.showShortToast("请先同意《用户隐私政策》");
            return false;
        }
        return true;
    }


    /**
     * 首次用户注册
     */
    @Override
    protected void onRightTextClick(TextView widget) {
        Intent intent = new Intent(this, RegisterAndFindPwdActivity.class);
        intent.putExtra("layoutType", 0);
        startActivity(intent);
    }

    /**
     * 登录
     */
    private void login() {
        // Clears the stored userId and token before the request, so a failed attempt leaves no
        // stored session from an earlier login.
        PreferenceUtils.putValue(this, "loginAccount", "0");
        PreferenceUtils.putValue(this, "token", "");

        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessageRes(R.string.loading_msg_login_wait);
        loadingDialog.show();
        // The loading dialog is dismissed in both callbacks, so it closes whatever the outcome.
        new LoginApi().login(account, password, new ApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                loadingDialog.dismiss();

                //登录成功后，初始化个推
                PushManager.getInstance().initialize(EleedaApplication.getAppContext(), EleedaPushService.class);
                // 注册 intentService 用于自定义个推消息
                PushManager.getInstance().registerPushIntentService(EleedaApplication.getAppContext(), EleedaIntentService.class);


                // The callback object is cast straight to LoginUserResponse; its data field
                // becomes loginUser.
                LoginUserResponse response = (LoginUserResponse) obj;
                loginUser = response.data;
                // Sends an empty message so handleLoginUser runs on the Looper thread of handler,
                // which was created with the activity on the main thread.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onError(Integer errorCode, String message) {
                // Marks the session as not initialized on any error, so connectRongYun will not
                // connect for this attempt.
                UserSession.getInstance().setInitialized(false);
                loadingDialog.dismiss();

                // Error code 1020 gets a non-cancelable dialog leading to the password screen. Any
                // other code only shows the server message as a toast.
                if (errorCode == 1020) {
                    showChangePwdDialog(message);
                } else {
                    ToastHelper.showShortToast(message);
                }
            }
        });
    }

    /**
     * 登录返回1020时提示修改密码
     */
    private void showChangePwdDialog(String message) {
        // The confirm listener opens RegisterAndFindPwdActivity with layoutType 1 and isNeed true.
        // That screen then shows its forgot-password layout and hides its back arrow.
        CustomDialog.Builder builder = DialogHelper.createWithConfirm(this, message, null);
        builder.setTitle("提示");
        builder.setPositiveButton("修改密码", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(LoginActivity.this, RegisterAndFindPwdActivity.class);
                intent.putExtra("layoutType", 1);
                intent.putExtra("isNeed", true);
                startActivity(intent);
            }
        });

        dialog = builder.create();
        // Not cancelable, so back or an outside tap cannot close the dialog without picking a
        // button.
        dialog.setCancelable(false);
        dialog.show();
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            handleLoginUser(loginUser);
        }
    };


    private void handleLoginUser(LoginUser loginUser) {
        // pwdExpire is compared as a string. For example, "100" saves at once, "7" and "0" show
        // the expiring dialog, and "-1" shows the expired dialog. Any other value matches no
        // branch, so nothing is saved and no dialog appears.
        if ("100".equals(loginUser.pwdExpire)) { //密码正常
            saveLoginInfo(loginUser);
        } else if (Integer.parseInt(loginUser.pwdExpire) < 100 && Integer.parseInt(loginUser.pwdExpire) > 0) { //密码即将过期
            showPwdExpiringDialog(loginUser);
        } else if ("0".equals(loginUser.pwdExpire)) { //密码即将过期
            showPwdExpiringDialog(loginUser);
        } else if ("-1".equals(loginUser.pwdExpire)) { //密码已过期
            showPwdExpiredDialog(loginUser);
        }
    }

    /**
     * 密码已过期提醒
     */
    private void showPwdExpiredDialog(LoginUser loginUser) {
        // Unlike the expiring case, this dialog never calls saveLoginInfo, so an expired password
        // leaves the user logged out.
        CustomDialog.Builder builder = DialogHelper.createWithConfirm(this, "您的密码已过期，请修改密码！", null);
        builder.setTitle("密码过期提醒");

        builder.setPositiveButton("修改密码", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No layoutType extra is added, so RegisterAndFindPwdActivity reads 0 and shows
                // its registration title and hint.
                Intent intent = new Intent(LoginActivity.this, RegisterAndFindPwdActivity.class);
                startActivity(intent);
            }
        });

        dialog = builder.create();
        dialog.show();
    }


    /**
     * 密码即将过期提醒
     */
    private void showPwdExpiringDialog(LoginUser loginUser) {
        // Text depends on pwdExpire: "0" gives the expires-today message, while "5" gives the
        // message with 5 days left. The first listener finishes the login through saveLoginInfo,
        // and the second opens the password screen without layoutType, which reads as 0.
        CustomDialog.Builder builder = DialogHelper.createWithMessageAndButtons(
                this, "0".equals(loginUser.pwdExpire) ? "您的密码今天就会过期，请及时修改密码" :
                        "您的密码还有" + loginUser.pwdExpire + "天过期，请及时修改密码！",
                "稍后修改",
                "立即修改", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveLoginInfo(loginUser);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(LoginActivity.this, RegisterAndFindPwdActivity.class);
                        startActivity(intent);
                    }
                });
        builder.setTitle("密码过期提醒");

        expiryDialog = builder.create();
        expiryDialog.show();
    }


    /**
     * 保存用户信息
     */
    private void saveLoginInfo(final LoginUser loginUser) {

        String token = loginUser.token;
        String account = loginUser.account;

        // If encryption throws, the account and userId writes after it in this block are skipped.
        // The session below is still set anyway.
        try {
            PreferenceUtils.putValue(this, "token", AesUtil.encrypt("YOUR_AES_KEY_16B", token));
            PreferenceUtils.putValue(this, "account", account);
            PreferenceUtils.putValue(this, "loginAccount", loginUser.userId);  /***存储userId******/
        } catch (Exception e) {
            e.printStackTrace();
        }
        UserSession.getInstance().setLoginUser(loginUser);
        // Must be set before the thread starts, because connectRongYun does nothing unless the
        // session reports initialized.
        UserSession.getInstance().setInitialized(true);


        //连接融云
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The RongIM token request and connection run off the main thread. Their results
                // only update preferences, the RongIM cache and AppDataManager, and show toasts.
                connectRongYun(loginUser);
            }
        }).start();

        UserSession.getInstance().setHomeModules(loginUser.systemFnList);
        // Only receivers holding the given permission get the login-complete broadcast.
        sendBroadcast(new Intent("action_login_complete"),
                "com.eleeda.define.permission.broadcast.receiver");
        // The activity closes right after the broadcast, without waiting for the RongIM connection
        // to finish.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Open dialogs are dismissed here so they do not outlive the activity window.
        if (expiryDialog != null && expiryDialog.isShowing()) {
            expiryDialog.dismiss();
        }


        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void connectRongYun(final LoginUser loginUser) {
        // A null user, or a session reset by a failed login, skips the RongIM connection entirely.
        if (loginUser != null && UserSession.getInstance().isInitialized()) {
            CommunicationApi communicationApi = new CommunicationApi();
            // userType is turned into a string by concatenating it with "".
            communicationApi.getRongYunToken(loginUser.nickName,
                    loginUser.headPhoto, loginUser.userType + "",
                    new ApiCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            RongYunToken rongYunToken = ((RongYunTokenResponse) obj).data;
                            if (rongYunToken != null) {
                                // The RongIM token is saved before connecting, so it is stored
                                // even if the connection later fails.
                                PreferenceUtils.putValue(LoginActivity.this, "rong_token", rongYunToken.token);
                                RongIM.connect(rongYunToken.token, new RongIMClient.ConnectCallback() {
                                    @Override
                                    public void onSuccess(String s) {
                                        // The id RongIM returns on success is kept under "loginid"
                                        // and used as the id of the cached UserInfo below.
                                        PreferenceUtils.putValue(LoginActivity.this, "loginid", s);
                                        AppDataManager.getInstance().onRongConnected();
                                        // With no head photo, an avatar from AvatarGenerator is
                                        // written back into this loginUser. This gives Uri.parse
                                        // and the "loginPortrait" preference a value.
                                        if (TextUtils.isEmpty(loginUser.headPhoto)) {
                                            loginUser.headPhoto = AvatarGenerator.generate(loginUser.nickName, loginUser.userId);
                                        }
                                        PreferenceUtils.putValue(LoginActivity.this, "loginnickname", TextUtils.isEmpty(loginUser.nickName) ? "" : loginUser.nickName);
                                        PreferenceUtils.putValue(LoginActivity.this, "loginPortrait", loginUser.headPhoto);
                                        // The RongIM user info cache is refreshed before
                                        // AppDataManager hears that user info is cached, so
                                        // listeners see the new name and portrait.
                                        RongIM.getInstance().refreshUserInfoCache(
                                                new UserInfo(s, loginUser.nickName, Uri.parse(loginUser.headPhoto)));
                                        AppDataManager.getInstance().onUserInfoCached();
                                    }

                                    @Override
                                    public void onTokenIncorrect() {
                                        // Token rejection and other connection errors only show a
                                        // toast; no retry is made.
                                        ToastHelper.showShortToast("token过期");
                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {
                                        ToastHelper.showShortToast("连接失败");
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(Integer errorCode, String message) {
                            ToastHelper.showShortToast(message);
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the top bar's right text view opens RegisterActivity; other views routed here are
        // ignored.
        if (v.getId() == R.id.tvRight) {
            startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
        }
    }
}
