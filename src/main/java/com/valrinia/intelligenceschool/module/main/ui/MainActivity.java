/*
 * Hosts the app's bottom-navigation screen. It gives the nav fragment a container to swap tab
 * fragments into and listens for logout and home-data broadcasts. It starts location once
 * permissions allow and routes jump extras from incoming intents. Both receivers are registered in
 * initData and released in onDestroy, the home-data one twice because it is registered with both
 * the global and the local broadcast manager. A logout that arrives after fragment state is saved
 * sets returnHomeOnResume, and onResumeFragments consumes that flag to switch back to the home
 * tab.
 */
package com.valrinia.intelligenceschool.module.main.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.baidu.location.LocationClient;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.WebModuleActivity;
import com.valrinia.intelligenceschool.app.EleedaApplication;
import com.valrinia.intelligenceschool.base.BaseContentActivity;
import com.valrinia.intelligenceschool.listener.OnNavigationListener;
import com.valrinia.intelligenceschool.module.emall.ui.MyOrderActivity;
import com.valrinia.intelligenceschool.module.main.NavFragment;
import com.valrinia.intelligenceschool.module.main.NavigationButton;
import com.valrinia.intelligenceschool.session.UserSession;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 主界面：底部导航栏（首页、班级圈、学习中心、我的）
 */
public class MainActivity extends BaseContentActivity implements OnNavigationListener {

    /**
     * Passed as the broadcast permission when registering, so the global receivers only accept
     * logout and home-data broadcasts from senders holding this permission.
     */
    private static final String PERMISSION_BROADCAST = "com.eleeda.define.permission.broadcast.receiver";
    private static final int REQUEST_CODE_PERMISSION = 123;

    private NavFragment navFragment;
    private LogoutReceiver logoutReceiver;
    private HomeDataChangeReceiver homeDataChangeReceiver;
    /**
     * 退出登录时界面不在前台，回到首页推迟到界面恢复时
     */
    private boolean returnHomeOnResume = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        navFragment = findView(R.id.nav_fragment);
    }

    @Override
    protected void initData() {
        // Tab fragments are placed into R.id.main_container, and this activity receives navigation
        // callbacks such as onReselect.
        navFragment.setup(this, getSupportFragmentManager(), R.id.main_container, this);

        //退出登录、账号在其他设备登录
        logoutReceiver = new LogoutReceiver();
        IntentFilter logoutFilter = new IntentFilter();
        logoutFilter.addAction("action_logout_complete");
        logoutFilter.addAction("action_account_login_other_device");
        // Both logout actions are handled the same way by one receiver: refresh the tabs, then go
        // back to home.
        registerReceiver(logoutReceiver, logoutFilter, PERMISSION_BROADCAST, null);

        //首页数据变化（推送为全局广播，公告、作业详情为本地广播）
        homeDataChangeReceiver = new HomeDataChangeReceiver();
        IntentFilter homeFilter = new IntentFilter("action_home_data_change");
        registerReceiver(homeDataChangeReceiver, homeFilter, PERMISSION_BROADCAST, null);
        // The same receiver object is also registered locally, and each registration needs its own
        // unregister call in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(homeDataChangeReceiver, homeFilter);

        startLocation();
        // Handles the launch intent; intents delivered later arrive through onNewIntent.
        handleJump(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new extras instead of the
        // launch ones.
        setIntent(intent);
        handleJump(intent);
    }

    /**
     * 订单完成页跳转过来：查看订单或开始测评
     */
    private void handleJump(Intent intent) {
        // Only two jumpType values act. "type_view_order" opens the order list with the passed
        // orderNo and type_order "0", and "0" opens evaluateUrl in a titled web page. A null or
        // other jumpType, or an empty URL, does nothing.
        String jumpType = intent.getStringExtra("jumpType");
        if ("type_view_order".equals(jumpType)) {
            Intent orderIntent = new Intent(this, MyOrderActivity.class);
            orderIntent.putExtra("orderNo", intent.getStringExtra("orderNo"));
            orderIntent.putExtra("type_order", "0");
            startActivity(orderIntent);
        } else if ("0".equals(jumpType)) {
            String evaluateUrl = intent.getStringExtra("evaluateUrl");
            if (!TextUtils.isEmpty(evaluateUrl)) {
                Intent webIntent = new Intent(this, WebModuleActivity.class);
                webIntent.putExtra("webUrl", evaluateUrl);
                webIntent.putExtra("isShowTitle", true);
                webIntent.putExtra("title", "测评");
                startActivity(webIntent);
            }
        }
    }

    /**
     * 开始百度定位，定位结果由 CityLocationListener 处理
     */
    @AfterPermissionGranted(REQUEST_CODE_PERMISSION)
    private void startLocation() {
        // All three permissions must be granted before location starts. If any is missing, the
        // system request is shown with the rationale text, and the annotation lets EasyPermissions
        // run this method again under the same request code once they are granted.
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // Marks the session as locating before the client starts; results go to the listener
            // held by the application.
            UserSession.getInstance().setLocating(true);
            LocationClient locationClient = EleedaApplication.getLocationClient();
            locationClient.registerLocationListener(EleedaApplication.getLocationListener());
            locationClient.start();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.main_rationale_permission),
                    REQUEST_CODE_PERMISSION, perms);
        }
    }

    public void hideBottomBar() {
        navFragment.setVisibility(View.GONE);
    }

    public void showBottomBar() {
        navFragment.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReselect(NavigationButton navigationButton) {
        //再次点击首页时刷新
        if (navigationButton.getFragment() instanceof HomeFragment) {
            ((HomeFragment) navigationButton.getFragment()).refresh();
        }
    }

    @Override
    protected void LoginComplete() {
        refreshTabs();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // The flag is cleared before switching, so each deferred logout triggers exactly one
        // return to home.
        if (returnHomeOnResume) {
            returnHomeOnResume = false;
            navFragment.reselectHome();
        }
    }

    /**
     * 刷新首页和我的（登录状态变化后）
     */
    private void refreshTabs() {
        // Tabs are found by their class-name tag and are null when that tab was never created, in
        // which case there is nothing to refresh.
        Fragment home = getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
        if (home != null) {
            ((HomeFragment) home).refresh();
        }
        Fragment mine = getSupportFragmentManager().findFragmentByTag(MineFragment.class.getName());
        if (mine != null) {
            ((MineFragment) mine).refresh();
        }
    }

    @Override
    protected void onDestroy() {
        // Must mirror initData: two global unregistrations plus the local one, before
        // super.onDestroy.
        unregisterReceiver(logoutReceiver);
        unregisterReceiver(homeDataChangeReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(homeDataChangeReceiver);
        super.onDestroy();
    }

    /**
     * 退出登录后回到游客状态的首页
     */
    class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshTabs();
            // Once the fragment manager has saved state, the switch to home is not done here but
            // deferred to onResumeFragments through returnHomeOnResume.
            if (getSupportFragmentManager().isStateSaved()) {
                returnHomeOnResume = true;
            } else {
                navFragment.reselectHome();
            }
        }
    }

    class HomeDataChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the home tab reacts; if it has not been created yet, the broadcast is ignored.
            Fragment home = getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
            if (home != null) {
                ((HomeFragment) home).refresh();
            }
        }
    }
}
