/*
 * Mutes one group member, identified by the userId and groupId extras, for a chosen number of
 * minutes. Tapping the time row opens BannedTimePopup, whose confirm callback turns days, hours
 * and minutes into the minutes field and shows a readable label. Tapping confirm calls saveBanned,
 * which refuses while minutes is not positive and otherwise calls CommunicationApi.gagUser behind
 * a loading dialog. The popup therefore has to be confirmed with a non-zero duration before any
 * request goes out.
 */
package com.valrinia.intelligenceschool.module.communication.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.module.communication.api.CommunicationApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;
import com.valrinia.intelligenceschool.widget.select_area.BannedTimePopup;

/**
 * 设置禁言：选择禁言时长（天/时/分）后禁言群成员，成功时返回结果码100
 */
public class BannedTimeActivity extends BaseBackActivity implements View.OnClickListener {

    private TextView bannedTimeText;
    private String userId;
    private String groupId;
    /**
     * 选择的禁言时长（分钟），0为未选择
     */
    private int minutes;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_banned_time;
    }

    @Override
    protected void initView() {
        LinearLayout bannedTimeLayout = (LinearLayout) findView(R.id.llBannedTime);
        bannedTimeText = (TextView) findView(R.id.tvBannedTime);
        Button confirmButton = (Button) findView(R.id.btnConfirm);
        bannedTimeLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.banned_time_title);
        errorLayout.setErrorType(4);
        // getStringExtra gives null when an extra is missing; these two values are passed to
        // gagUser as read.
        userId = getIntent().getStringExtra("userId");
        groupId = getIntent().getStringExtra("groupId");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBannedTime:
                showTimePopup();
                break;
            case R.id.btnConfirm:
                saveBanned();
                break;
        }
    }

    private void showTimePopup() {
        final BannedTimePopup popup = new BannedTimePopup(this);
        popup.setOnConfirmListener(new BannedTimePopup.OnConfirmListener() {
            @Override
            public void onConfirm(View v, int days, int hours, int mins) {
                // Example: 1 day, 2 hours and 30 minutes give 1440 + 120 + 30 = 1590 minutes and
                // the label "1天2小时30分钟"; parts equal to zero are left out of the label.
                minutes = days * 24 * 60 + hours * 60 + mins;
                StringBuilder text = new StringBuilder();
                if (days > 0) {
                    text.append(days).append("天");
                }
                if (hours > 0) {
                    text.append(hours).append("小时");
                }
                if (mins > 0) {
                    text.append(mins).append("分钟");
                }
                // If all three parts are 0, the label is empty and minutes stays 0, which
                // saveBanned then rejects.
                bannedTimeText.setText(text.toString());
                popup.dismiss();
            }
        });
        // Anchored to layoutContent at the bottom centre with no offset.
        popup.showAtLocation(layoutContent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void saveBanned() {
        // Blocks sending until a non-zero duration has been confirmed in the popup.
        if (minutes <= 0) {
            ToastHelper.showShortToast(R.string.banned_time_choose);
            return;
        }
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMessage(getString(R.string.text_saving));
        dialog.show();
        // The duration goes to the server as a decimal string of minutes, for example "1590".
        new CommunicationApi().gagUser(userId, groupId, String.valueOf(minutes), new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                dialog.dismiss();
                ToastHelper.showShortToast(R.string.banned_time_success);
                // Result code 100 is set before finish so the calling screen receives it when this
                // one returns.
                setResult(100);
                finish();
            }

            @Override
            public void onError(Integer code, String msg) {
                dialog.dismiss();
                ToastHelper.showShortToast(msg);
            }
        });
    }
}
