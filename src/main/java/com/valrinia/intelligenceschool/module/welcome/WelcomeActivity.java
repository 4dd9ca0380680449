/*
 * Splash screen that runs startup only after the user has agreed to the privacy policy. Startup
 * then runs a server version check, a silent re-login with the saved account and token, and a
 * one-second timer side by side. The timer moves on to the guide or main screen once at least two
 * ticks have passed and both the check and the login have reported back, or after 30 ticks at the
 * latest. An update answer stops the timer, so a dialog, the APK download or the install decides
 * what happens next instead. A background thread loads the city list into preferences and the
 * session, and writes it to SQLite once.
 */
package com.valrinia.intelligenceschool.module.welcome;

import okhttp3.Call;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.app.ActivityStack;
import com.valrinia.intelligenceschool.app.AppDataManager;
import com.valrinia.intelligenceschool.app.EleedaApplication;
import com.valrinia.intelligenceschool.app.RongManager;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.base.BaseContentActivity;
import com.valrinia.intelligenceschool.db.AppDatabaseHelper;
import com.valrinia.intelligenceschool.entity.AppVersion;
import com.valrinia.intelligenceschool.entity.AppVersionResponse;
import com.valrinia.intelligenceschool.entity.ChinaCity;
import com.valrinia.intelligenceschool.entity.LoginUser;
import com.valrinia.intelligenceschool.entity.LoginUserResponse;
import com.valrinia.intelligenceschool.entity.rongyun.RongYunToken;
import com.valrinia.intelligenceschool.entity.rongyun.RongYunTokenResponse;
import com.valrinia.intelligenceschool.module.communication.api.CommunicationApi;
import com.valrinia.intelligenceschool.module.guide.ui.GuideActivity;
import com.valrinia.intelligenceschool.module.login.UserProtocolActivity;
import com.valrinia.intelligenceschool.module.login.api.LoginApi;
import com.valrinia.intelligenceschool.module.main.ui.MainActivity;
import com.valrinia.intelligenceschool.module.protocol.UserPrivacyPolicyActivity;
import com.valrinia.intelligenceschool.module.welcome.version.VersionChecker;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.ApiClient;
import com.valrinia.intelligenceschool.push.EleedaIntentService;
import com.valrinia.intelligenceschool.push.EleedaPushService;
import com.valrinia.intelligenceschool.util.AesUtil;
import com.valrinia.intelligenceschool.util.CityDataHelper;
import com.valrinia.intelligenceschool.util.FileUriUtil;
import com.valrinia.intelligenceschool.util.PathUtil;
import com.valrinia.intelligenceschool.util.PreferenceUtils;
import com.valrinia.intelligenceschool.util.DensityUtil;
import com.valrinia.intelligenceschool.util.avatar.AvatarGenerator;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.dialog.CustomDialog;
import com.valrinia.intelligenceschool.widget.dialog.DialogHelper;
import com.valrinia.intelligenceschool.widget.dialog.FileProgressDialog;
import com.valrinia.intelligenceschool.widget.dialog.ProtocolDialog;
import com.igexin.sdk.PushManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.io.File;

import pub.devrel.easypermissions.EasyPermissions;

public class WelcomeActivity extends BaseContentActivity {
    private final int startCode = 0;

    /**
     * Set true by every branch of loginWithSavedAccount: no token, success, expired password and
     * error. It is one of the three conditions the timer waits for.
     */
    private boolean loginDone = false;
    /**
     * Number of timer ticks so far. timerTask increments it, and it is reset to 0 whenever the
     * timer stops itself.
     */
    private int waitSeconds = 0;
    /**
     * Handle of the in-flight login request, kept so the 30-tick timeout can cancel it. It stays
     * null when no token was saved, so the timeout then skips its reset block.
     */
    private Call loginCall;
    /**
     * Becomes true only when the server reports no update or the check fails. When an update
     * dialog is shown it stays false, and the timer is stopped instead.
     */
    private boolean versionChecked;

    @SuppressLint("HandlerLeak")
    private Handler timerHandler = new Handler() {            //计时器
        @Override
        public void handleMessage(Message msg) {
            String clientId = (String) PreferenceUtils.getValue(WelcomeActivity.this, "client_id", "");
            // Normal exit. timerTask sends the message and then increments the counter, and the
            // message is handled after run returns. So the first tick sees 1 and the second sees
            // 2, which puts the earliest navigation about two seconds in.
            if (waitSeconds > 1 && versionChecked && loginDone) {
                timerHandler.removeCallbacks(timerTask);
                waitSeconds = 0;
                goToNextScreen();
            } else if (waitSeconds >= 30) {
                timerHandler.removeCallbacks(timerTask);
                waitSeconds = 0;
                if (loginCall != null) {
                    loginCall.cancel();
                    UserSession.getInstance().setInitialized(false);
                    UserSession.getInstance().setLoginUser(new LoginUser("", ""));
                    UserSession.getInstance().getLoginUser().userType = 200;
                    PreferenceUtils.putValue(WelcomeActivity.this, "token", "");
                    PreferenceUtils.putValue(WelcomeActivity.this, "account", "0");
                }
                goToNextScreen();
            } else {
                // Keeps the chain going: each tick posts timerTask again one second later, and
                // timerTask posts the next message.
                timerHandler.postDelayed(timerTask, 1000);
            }
        }
    };
    private Runnable timerTask = new Runnable() {
        public void run() {
            timerHandler.sendEmptyMessage(0);
            waitSeconds++;
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.welcome_activity;
    }

    @Override
    protected void initView() {
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void initData() {
        // Until this flag is stored as true, none of the startup steps run. Only the city thread
        // below starts regardless.
        boolean isAgree = (boolean) PreferenceUtils.getValue(this, "is_agree_user_privacy_policy", false);
        if (isAgree) {
            cleanOldApkFile();
            checkAppVersion();
            // The first tick is scheduled after the version request is sent, and the login runs
            // alongside it. Navigation happens only from the tick handler or from the update
            // dialogs.
            timerHandler.postDelayed(timerTask, 1000);
            loginWithSavedAccount();
        } else {
            ProtocolDialog protocolDialog = new ProtocolDialog(WelcomeActivity.this);
            protocolDialog.setListener(new ProtocolDialog.OnProtocolClickListener() {
                @Override
                public void onUserProtocolClick(View view) {
                    Intent intent = new Intent(WelcomeActivity.this, UserProtocolActivity.class);
                    WelcomeActivity.this.startActivity(intent);
                }

                @Override
                public void onPrivacyPolicyClick(View view) {
                    Intent intent = new Intent(WelcomeActivity.this, UserPrivacyPolicyActivity.class);
                    WelcomeActivity.this.startActivity(intent);
                }

                @Override
                public void onRefuseClick(View view) {
                    // Refusing closes every activity through ActivityStack, so the app cannot be
                    // used without consent.
                    ActivityStack.getInstance().finishAllQuietly();
                }

                @Override
                public void onAgreeClick(View view) {
                    // Agreement is stored first so the next launch skips the dialog. The same four
                    // startup steps as the agreed branch follow.
                    PreferenceUtils.putValue(WelcomeActivity.this, "is_agree_user_privacy_policy", true);
                    protocolDialog.dismiss();
                    cleanOldApkFile();
                    checkAppVersion();
                    timerHandler.postDelayed(timerTask, 1000);
                    loginWithSavedAccount();
                }
            });
            protocolDialog.show();
        }
        //城市数据库未写入时写入
        boolean isWriteCityDb = (boolean) PreferenceUtils.getValue(this, "is_write_city_db", false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String cityListStr = CityDataHelper.readCityListJson();
                PreferenceUtils.putValue(EleedaApplication.getAppContext(), "cityListJson", cityListStr);
                ChinaCity cityList = CityDataHelper.parseCityList();
                UserSession.getInstance().setProvince(cityList);
                if (!isWriteCityDb){
                    saveCityList(cityList);
                }
            }
        }).start();
    }

    /**
     * 当更新成功后，下次打开应用 先把之前升级过的老文件删掉
     */
    private void cleanOldApkFile() {
        // Works only when both storage permissions are granted. The path is the one downloadApk
        // stored after a finished download.
        try {
            String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(this, perms)) {
                String apkFileUrl = (String) PreferenceUtils.getValue(this, "apk_update_file_path", "");
                if (!TextUtils.isEmpty(apkFileUrl)) {
                    File apkFile = new File(apkFileUrl);
                    // Below API 24 the file mode is changed before deleting.
                    if (Build.VERSION.SDK_INT < 24) {//7.0以下系统修改文件权限
                        FileUriUtil.chmod("777", apkFile.getAbsolutePath());
                    }
                    if (apkFile.exists()) {
                        apkFile.delete();
                        // The stored path is cleared only when the file existed. If it is already
                        // gone, the path stays stored and is checked again next launch.
                        PreferenceUtils.putValue(this, "apk_update_file_path", "");
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is only printed, so cleanup never blocks startup.
            e.printStackTrace();
        }
    }

    private void goToNextScreen() {
        // When this flag is not true yet, the guide screen is opened instead of the main screen.
        boolean isUserGuideShow = (boolean) PreferenceUtils.getValue(this, "is_user_guide_show", false);
        if (isUserGuideShow) {
            // An uninitialised session (no token, failed or expired login, timeout) is replaced by
            // a guest user with userType 200, and the token is cleared before opening the main
            // screen.
            if(UserSession.getInstance().isInitialized()){

            }else{
                UserSession.getInstance().setLoginUser(new LoginUser("", "",""));
                UserSession.getInstance().getLoginUser().userType = 200;
                PreferenceUtils.putValue(this, "token", "");
            }
            Intent mainIntent = new Intent(WelcomeActivity.this, MainActivity.class);
            startActivity(mainIntent);
        } else {
            Intent guideIntent = new Intent(WelcomeActivity.this, GuideActivity.class);
            startActivity(guideIntent);
        }
        // The splash is finished so that Back from the next screen does not return here.
        WelcomeActivity.this.finish();
    }

    private void checkAppVersion() {
        new VersionChecker().checkVersion(new ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                AppVersionResponse response = (AppVersionResponse) o;
                final AppVersion appVersion = response.data;
                // The server's version code is stored whether or not an update is offered.
                PreferenceUtils.putValue(WelcomeActivity.this, "version_code_key", appVersion.versionCode);//保存服务器端版本
                if (appVersion.updateFlag == 1) {//0：不更新;1更新
                    // Both update kinds stop the timer, so leaving this screen now depends on the
                    // dialog buttons, the download or the install.
                    timerHandler.removeCallbacks(timerTask);
                    if(appVersion.force==1) {//强制更新
                        //关闭倒计时
                        timerHandler.removeCallbacks(timerTask);
                        showForceUpdateDialog(appVersion);
                    }else{
                        showUpdateDialog(appVersion);
                    }
                }else{
                    versionChecked = true;
                }
            }

            @Override
            public void onError(Integer code, String message) {
                // A failed check counts as done, so an unreachable server cannot hold the splash
                // beyond the login wait.
                versionChecked = true;
            }
        });
    }

    private void showUpdateDialog(final AppVersion appVersion) {
        // Optional update. Confirm starts the download. Cancel waits 2 seconds and then navigates,
        // because the stopped timer will not. The dialog is not cancelable, so one of the two
        // buttons must be pressed.
        CustomDialog.Builder builder = DialogHelper.createWithMessageAndButtons(WelcomeActivity.this, appVersion.versionTip, "", getString(R.string.text_cancle),
        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The force value is passed as downloadApk's updateFlag. There 0 means optional,
                // and any other value makes cancelling close the whole app.
                downloadApk(appVersion.url, appVersion.force);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                timerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goToNextScreen();
                    }
                }, 2000);
            }
        });
        builder.setTitle("");
        CustomDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showForceUpdateDialog(final AppVersion appVersion) {
        // Forced update: the only button starts the download, and the dialog cannot be dismissed.
        CustomDialog.Builder builder = DialogHelper.createWithConfirm(WelcomeActivity.this, appVersion.versionTip,
        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadApk(appVersion.url, appVersion.force);
            }
        });
        builder.setTitle("");
        CustomDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }



    /**
     * Set by a finished download and read by installApkAndExit.
     */
    private File apkFile = null;

    private void downloadApk(String url, int updateFlag) {
        final FileProgressDialog dialog = new FileProgressDialog(WelcomeActivity.this);
        dialog.show();
        final Call requestCall= ApiClient.download(url, PathUtil.getPath(this, ""), new ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                // Storing the path lets cleanOldApkFile delete the APK on the next launch.
                PreferenceUtils.putValue(WelcomeActivity.this, "apk_update_file_path", o);
                apkFile = new File((String) o);
                installApkAndExit();
            }

            @Override
            public void onProgress(long fileLength, long totalLength) {
                // Example: 524288 of 2097152 bytes gives 0.25, shown as 25 with the text
                // "512/2048" in KB.
                float percent = fileLength * 1.f / totalLength;
                dialog.setProgress((int) (percent * 100));
                dialog.setProgressText((fileLength / 1024) + "/" + (totalLength / 1024) + "");
            }

            @Override
            public void onError(Integer code, String message) {
                ToastHelper.showShortToast(message);
            }
        });
        // Cancelling during the download: an optional update dismisses the dialog, cancels the
        // request and navigates after 2 seconds. A forced one cancels and closes every activity.
        if (updateFlag == 0) {//非强制升级
            dialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    requestCall.cancel();
                    timerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            goToNextScreen();
                        }
                    }, 2000);
                }
            });
        } else {
            dialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestCall.cancel();
                    ActivityStack.getInstance().finishAllQuietly();
                }
            });
        }
    }

    private void installApkAndExit() {
        // The installer is started with the downloaded file, and the splash finishes without
        // navigating.
        DensityUtil.installApk(WelcomeActivity.this, apkFile);
        WelcomeActivity.this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on the splash screen so it cannot be left mid-startup. Other keys go to
        // the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 登录
     */
    private void loginWithSavedAccount() {
        // The saved account is sent with an empty second argument. A request is made only when a
        // token is stored, and otherwise the login counts as done at once.
        final String loginAccount = (String) PreferenceUtils.getValue(this, "account", "");
        String token = (String) PreferenceUtils.getValue(this, "token", "");

        if(!TextUtils.isEmpty(token)) {//有token
            loginCall = new LoginApi().login(loginAccount, "", new ApiCallback() {
                @Override
                public void onSuccess(Object o) {
                    // Push is initialised on every successful response, including the
                    // expired-password case.
                    PushManager.getInstance().initialize(EleedaApplication.getAppContext(), EleedaPushService.class);
                    // 注册推送服务
                    PushManager.getInstance().registerPushIntentService(EleedaApplication.getAppContext(), EleedaIntentService.class);
                    LoginUserResponse result = (LoginUserResponse) o;
                    final LoginUser loginUser = result.data;
                    // A pwdExpire of "-1" is treated as logged out. The token is cleared, the
                    // account is set to "0" and the session is left uninitialised, so
                    // goToNextScreen then sets up a guest.
                    if("-1".equals(loginUser.pwdExpire)) {
                        loginDone = true;
                        UserSession.getInstance().setInitialized(false);
                        UserSession.getInstance().setLoginUser(new LoginUser("", ""));
                        PreferenceUtils.putValue(WelcomeActivity.this, "token", "");
                        PreferenceUtils.putValue(WelcomeActivity.this, "account", "0");
                    }else {
                        String token = loginUser.token;
                        String userId = loginUser.account;
                        try {
                            // The new token is stored encrypted with AesUtil. If storing throws,
                            // the error is printed and the session is still filled below.
                            PreferenceUtils.putValue(WelcomeActivity.this, "token", AesUtil.encrypt("", token));
                            PreferenceUtils.putValue(WelcomeActivity.this, "account", userId);
                            PreferenceUtils.putValue(WelcomeActivity.this, "loginAccount", loginUser.userId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        UserSession.getInstance().setLoginUser(loginUser);

                        UserSession.getInstance().setInitialized(true);

                        UserSession.getInstance().setHomeModules(loginUser.systemFnList);

                        // A cached RongIM token from an earlier run is reused directly. Otherwise
                        // a new one is requested on a background thread.
                        String rongToken = (String) PreferenceUtils.getValue(WelcomeActivity.this, "rong_token", "");
                        // loginDone is set before the broadcast and the RongIM connection, so the
                        // timer does not wait for the chat connection.
                        loginDone = true;
                        Intent intent = new Intent("action_login_complete");
                        // Only receivers holding the given permission get the login-complete
                        // broadcast.
                        WelcomeActivity.this.sendBroadcast(intent, "com.eleeda.define.permission.broadcast.receiver");

                        if(TextUtils.isEmpty(rongToken)){
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    connectRongCloud(loginUser);
                                }
                            }).start();
                        }else{
                            RongIM.connect(rongToken,RongManager.getInstance().connectCallback());
                        }
                    }
                }

                @Override
                public void onError(Integer code, String message) {
                    // Error path: the session becomes a guest and the token is cleared, but the
                    // saved account is kept. Head-teacher data and home modules are emptied.
                    loginDone = true;
                    UserSession.getInstance().setInitialized(false);
                    UserSession.getInstance().setLoginUser(new LoginUser("", ""));
                    UserSession.getInstance().getLoginUser().userType = 200;
                    PreferenceUtils.putValue(WelcomeActivity.this, "token", "");
                    UserSession.getInstance().setHeadTeacherData(null);
                    UserSession.getInstance().setHomeModules(null);
                }
            });
        }else{
            loginDone = true;
        }
    }

    /**
     * 保存省市区信息
     * @param cityList
     */
    private void saveCityList(ChinaCity cityList) {
        // Runs on the city worker thread. Only the third level (areas) is inserted, one row each
        // with code and name, and provinces or cities with null sub-lists are skipped.
        AppDatabaseHelper dbHelper = new AppDatabaseHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if(null!=cityList.data){
            // All inserts run in one transaction. The flag is set only after commit, so a list
            // with null data writes nothing and is retried on the next launch.
            db.beginTransaction();
            for(ChinaCity.Province province:cityList.data){
                if(null!= province.subCityList){
                    for(ChinaCity.City city:province.subCityList){
                        if(null!= city.subCityList){
                            for(ChinaCity.Area area:city.subCityList){
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("cityCode",area.cityCode);
                                contentValues.put("cityName",area.cityName);
                                db.insert("city",null,contentValues);
                            }
                        }
                    }
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            PreferenceUtils.putValue(WelcomeActivity.this, "is_write_city_db", true);
        }
        db.close();
    }

    /**
     * 连融云服务器并设置个人信息
     */
    private void connectRongCloud(final LoginUser loginUser) {
        // Runs only for a logged-in session. For a null user or a guest nothing is requested.
        if (loginUser != null&&UserSession.getInstance().isInitialized()) {
            //请求融云TOKEN
            new CommunicationApi().getRongYunToken(loginUser.nickName, loginUser.headPhoto, loginUser.userType + "", new ApiCallback() {
                @Override
                public void onSuccess(Object o) {
                    RongYunTokenResponse response = (RongYunTokenResponse) o;
                    RongYunToken rongYunToken = response.data;
                    if (rongYunToken != null) {
                        // The token is saved before connecting so that later launches connect
                        // directly through the cached-token branch of loginWithSavedAccount.
                        PreferenceUtils.putValue(WelcomeActivity.this, "rong_token", rongYunToken.token);
                        RongIM.connect(rongYunToken.token, new RongIMClient.ConnectCallback() {
                            @Override
                            public void onSuccess(String s) {
                                //保存登录信息
                                PreferenceUtils.putValue(WelcomeActivity.this, "loginid", s);
                                AppDataManager.getInstance().onRongConnected();
                                //对于无头像用户：生成并设置一个默认头像
                                if (TextUtils.isEmpty(loginUser.headPhoto)) {
                                    // A user with no photo gets a generated avatar from nickname
                                    // and user id, and that value is saved and cached below.
                                    loginUser.headPhoto = AvatarGenerator.generate(loginUser.nickName,loginUser.userId);
                                }

                                PreferenceUtils.putValue(WelcomeActivity.this, "loginnickname", TextUtils.isEmpty(loginUser.nickName) ? "" : loginUser.nickName);
                                PreferenceUtils.putValue(WelcomeActivity.this, "loginPortrait", loginUser.headPhoto);

                                //更新融云缓存
                                RongIM.getInstance().refreshUserInfoCache(new UserInfo(s, loginUser.nickName, Uri.parse(loginUser.headPhoto)));

                                AppDataManager.getInstance().onUserInfoCached();
                            }

                            @Override
                            public void onTokenIncorrect() {
                                ToastHelper.showShortToast("");
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                ToastHelper.showShortToast("");
                            }
                        });
                    }
                }

                @Override
                public void onError(Integer code, String message) {
                    ToastHelper.showShortToast(message);
                }
            });
        }
    }

}
