/*
 * Shows the current user's avatar, display name and school, opens a matching screen for each entry
 * row, and runs logout behind a confirmation. refresh reads UserSession every time it runs and is
 * also called from MainActivity when the login state changes, so it must cope with being called
 * before the views exist. Logout runs in this order: confirmation dialog, loading dialog and
 * server call, then LogoutHelper. Only a successful server reply clears the local login.
 */
package com.valrinia.intelligenceschool.module.main.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.app.EleedaApplication;
import com.valrinia.intelligenceschool.base.BaseFragment;
import com.valrinia.intelligenceschool.entity.LoginUser;
import com.valrinia.intelligenceschool.module.applystatistics.ui.ApplyStatisticsActivity;
import com.valrinia.intelligenceschool.module.login.LoginActivity;
import com.valrinia.intelligenceschool.module.mine.api.MineApi;
import com.valrinia.intelligenceschool.module.mine.classnum.ui.ClassManagerActivity;
import com.valrinia.intelligenceschool.module.mine.ui.AboutUsActivity;
import com.valrinia.intelligenceschool.module.mine.ui.AddOrganizationActivity;
import com.valrinia.intelligenceschool.module.mine.ui.AttentionSchoolActivity;
import com.valrinia.intelligenceschool.module.mine.ui.ChargeStaticsActivity;
import com.valrinia.intelligenceschool.module.mine.ui.FeedbackActivity;
import com.valrinia.intelligenceschool.module.mine.ui.JoinClassActivity;
import com.valrinia.intelligenceschool.module.mine.ui.MyActivity;
import com.valrinia.intelligenceschool.module.mine.ui.MyCourseActivity;
import com.valrinia.intelligenceschool.module.order.ui.MyOrderActivity;
import com.valrinia.intelligenceschool.module.schoolrecharge.ui.SchoolRechargeActivity;
import com.valrinia.intelligenceschool.module.schoolstatistics.ui.SchoolStatisticsActivity;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.LogoutHelper;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.dialog.DialogHelper;
import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 我的：头像和名称、个人功能入口、退出登录
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    private CircleImageView avatarView;
    private TextView nameView;
    private TextView schoolView;
    private TextView logoutView;

    @Override
    protected int getLayoutId() {
        return R.layout.mine_fragment;
    }

    @Override
    protected void initViews(View view) {
        View statusBarView = findView(R.id.statusBarView);
        // The status bar placeholder is hidden below KitKat (API 19) and left as laid out from
        // KitKat on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            statusBarView.setVisibility(View.GONE);
        }
        avatarView = findView(R.id.civAvatar);
        nameView = findView(R.id.tvName);
        schoolView = findView(R.id.tvSchool);
        logoutView = findView(R.id.tvLogout);

        // Every id here gets this fragment as its click listener. A new entry needs both an id
        // here and a case in onClick; without the id it is not clickable, and without the case its
        // clicks do nothing.
        int[] ids = {R.id.llUserInfo, R.id.tvMyActivity, R.id.tvMyCourse, R.id.tvMyOrder, R.id.tvAttentionSchool,
                R.id.tvAddOrganization, R.id.tvJoinClass, R.id.tvClassManager, R.id.tvChargeStatics,
                R.id.tvApplyStatistics, R.id.tvSchoolStatistics, R.id.tvSchoolRecharge, R.id.tvFeedback,
                R.id.tvAboutUs, R.id.tvLogout};
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void initData() {
        refresh();
    }

    /**
     * 按当前登录状态展示用户信息
     */
    public void refresh() {
        // Returns early when the view has not been built yet, since the view fields below would
        // still be null.
        if (rootView == null) {
            return;
        }
        LoginUser loginUser = UserSession.getInstance().getLoginUser();
        // Counts as logged in only when the session is initialized and a user is present; either
        // failing shows the guest state.
        if (UserSession.getInstance().isInitialized() && loginUser != null) {
            // The nickname is preferred; an empty or null nickName shows realName instead.
            nameView.setText(TextUtils.isEmpty(loginUser.nickName) ? loginUser.realName : loginUser.nickName);
            schoolView.setText(loginUser.schoolName);
            Glide.with(avatarView.getContext()).load(loginUser.headPhoto).dontAnimate()
                    .placeholder(R.drawable.default_avater).error(R.drawable.default_avater).into(avatarView);
            logoutView.setVisibility(View.VISIBLE);
        } else {
            // Guest state: prompt text, empty school, default avatar and no logout entry.
            nameView.setText(R.string.mine_click_login);
            schoolView.setText("");
            avatarView.setImageResource(R.drawable.default_avater);
            logoutView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Stays null for rows that open no screen, so nothing is started for logout or for the
        // user row of a logged-in user.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.llUserInfo:
                // Opens login only when the session is not initialized; otherwise the row does
                // nothing.
                if (!UserSession.getInstance().isInitialized()) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                }
                break;
            case R.id.tvMyActivity:
                intent = new Intent(getActivity(), MyActivity.class);
                break;
            case R.id.tvMyCourse:
                intent = new Intent(getActivity(), MyCourseActivity.class);
                break;
            case R.id.tvMyOrder:
                intent = new Intent(getActivity(), MyOrderActivity.class);
                break;
            case R.id.tvAttentionSchool:
                intent = new Intent(getActivity(), AttentionSchoolActivity.class);
                break;
            case R.id.tvAddOrganization:
                intent = new Intent(getActivity(), AddOrganizationActivity.class);
                break;
            case R.id.tvJoinClass:
                intent = new Intent(getActivity(), JoinClassActivity.class);
                break;
            case R.id.tvClassManager:
                intent = new Intent(getActivity(), ClassManagerActivity.class);
                break;
            case R.id.tvChargeStatics:
                intent = new Intent(getActivity(), ChargeStaticsActivity.class);
                break;
            case R.id.tvApplyStatistics:
                intent = new Intent(getActivity(), ApplyStatisticsActivity.class);
                break;
            case R.id.tvSchoolStatistics:
                intent = new Intent(getActivity(), SchoolStatisticsActivity.class);
                break;
            case R.id.tvSchoolRecharge:
                intent = new Intent(getActivity(), SchoolRechargeActivity.class);
                break;
            case R.id.tvFeedback:
                intent = new Intent(getActivity(), FeedbackActivity.class);
                break;
            case R.id.tvAboutUs:
                intent = new Intent(getActivity(), AboutUsActivity.class);
                break;
            case R.id.tvLogout:
                confirmLogout();
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void confirmLogout() {
        // Only the confirm button leads to logout; the cancel listener does nothing itself.
        DialogHelper.createWithConfirmAndCancel(getActivity(), getString(R.string.mine_logout_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
    }

    /**
     * 通知服务器退出，成功后清除本地登录状态（LogoutHelper 发出退出广播，主界面回到游客首页）
     */
    private void logout() {
        // The loading dialog covers the server call and is dismissed on both success and error.
        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setMessageRes(R.string.mine_logging_out);
        loadingDialog.show();
        new MineApi().logout(new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                loadingDialog.dismiss();
                // Local login state is cleared only after the server confirms, using the
                // application context instead of this fragment's activity.
                LogoutHelper.logout(EleedaApplication.getAppContext());
            }

            @Override
            public void onError(Integer code, String msg) {
                loadingDialog.dismiss();
                // On failure the user stays logged in and only the server's message is shown.
                ToastHelper.showShortToast(msg);
            }
        });
    }
}
