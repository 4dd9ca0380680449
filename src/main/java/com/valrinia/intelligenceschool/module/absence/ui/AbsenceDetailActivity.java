package com.valrinia.intelligenceschool.module.absence.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.AbsenceData;
import com.valrinia.intelligenceschool.entity.AbsenceDetailResponse;
import com.valrinia.intelligenceschool.module.absence.request.AbsenceApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.DateUtils;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.dialog.CustomDialog;
import com.valrinia.intelligenceschool.widget.dialog.DialogHelper;
import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Detail page for the absence request given by the "id" extra. Going by the icons in
 * showStatusIcon, status "0"/"1" is pending, "2" agreed, "3" refused, "4" revoked and "5" expired.
 * Which action buttons appear depends on the viewer and that status.
 */
public class AbsenceDetailActivity extends BaseBackActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private String absenceId;
    private SwipeRefreshLayout refreshLayout;
    private TextView pushTimeText, nameText, typeText, absenceTimeText, reasonText;
    private CircleImageView applyAvatar;
    private ImageView statusImage;
    private LinearLayout approvalRecordLayout, checkNoteLayout;
    private EditText checkNoteInput;
    private RelativeLayout approvalResultLayout;

    private CircleImageView approvalAvatar;
    private TextView approvalNameText, approvalStatusText, approvalTimeText, approvalText;

    private RelativeLayout recallLayout, refuseLayout, agreeLayout, revokeLayout;

    /**
     * Stays null until the first successful load. onError relies on this to tell a first failure
     * from a failed refresh, and submitApproval reads checkUserId from it.
     */
    private AbsenceData absenceData;

    private LinearLayout approvalAbsenceLayout;
    private FrameLayout bottomFrame;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_absence_detail;
    }

    @Override
    protected void initView() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
        pushTimeText = (TextView) findView(R.id.tvPushTime);
        applyAvatar = (CircleImageView) findView(R.id.civApplyAvater);
        nameText = (TextView) findView(R.id.tvName);
        typeText = (TextView) findView(R.id.tvType);
        absenceTimeText = (TextView) findView(R.id.tvAbsenceTime);
        reasonText = (TextView) findView(R.id.tvReason);
        statusImage = (ImageView) findView(R.id.ivStatus);
        bottomFrame = (FrameLayout) findView(R.id.flButtom);
        approvalRecordLayout = (LinearLayout) findView(R.id.llApprovalRecord);
        approvalResultLayout = (RelativeLayout) findView(R.id.rlApprovalResult);
        checkNoteLayout = (LinearLayout) findView(R.id.llCheckNoteContent);
        checkNoteInput = (EditText) findView(R.id.etCheckNoteContent);

        approvalAvatar = (CircleImageView) findView(R.id.civApprovalAvater);
        approvalNameText = (TextView) findView(R.id.tvApprovalName);
        approvalStatusText = (TextView) findView(R.id.tvApprovalStatus);
        approvalTimeText = (TextView) findView(R.id.tvApprovalTime);
        approvalText = (TextView) findView(R.id.tvApproval);

        recallLayout = (RelativeLayout) findView(R.id.rlRecallAbsence);
        approvalAbsenceLayout = (LinearLayout) findView(R.id.llApprovalAbsence);
        refuseLayout = (RelativeLayout) findView(R.id.rlApprovalrefuse);
        agreeLayout = (RelativeLayout) findView(R.id.rlApprovalAgree);
        revokeLayout = (RelativeLayout) findView(R.id.rlRevokedAbsence);
    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.absence_detail);
        absenceId = getIntent().getStringExtra("id");

        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        refreshLayout.setOnRefreshListener(this);
        // The first load is started before the click listeners are attached, because onRefresh
        // only posts the work.
        onRefresh();

        recallLayout.setOnClickListener(this);
        refuseLayout.setOnClickListener(this);
        agreeLayout.setOnClickListener(this);
        revokeLayout.setOnClickListener(this);
    }

    @Override
    public void onRefresh() {
        // Posting defers setRefreshing(true) to a later turn of the main loop, so the spinner can
        // show even when this runs from initData before the layout is measured.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadDetail();
            }
        });
    }


    private void loadDetail() {
        // Without an initialized session no request is made, and the spinner started in onRefresh
        // keeps running.
        if (UserSession.getInstance().isInitialized()) {
            AbsenceApi absenceApi = new AbsenceApi();
            absenceApi.getAbsenceDetail(absenceId, new ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    AbsenceDetailResponse absenceDetailResponse = (AbsenceDetailResponse) response;
                    absenceData = absenceDetailResponse.data;
                    refreshLayout.setRefreshing(false);
                    showDetail(absenceData);
                }

                @Override
                public void onError(Integer errorNo, String errorMsg) {
                    // This must be checked before setRefreshing(false) below, which clears the
                    // flag. Error type 1 is set only when a load fails with nothing shown yet; a
                    // failed refresh keeps the old detail.
                    if (refreshLayout.isRefreshing()) {
                        if (absenceData == null) {
                            errorLayout.setErrorType(1);
                        }
                    }
                    refreshLayout.setRefreshing(false);
                    // The toast appears only when the error layout is not in state 1, that is,
                    // when earlier detail is still on screen.
                    if (errorLayout.getErrorState() != 1) {
                        ToastHelper.showShortToast(getString(R.string.tip_network_error));
                    }
                }
            });
        }
    }


    private void showDetail(AbsenceData absenceData) {
        if (null != absenceData) {
            pushTimeText.setText("创建于" + absenceData.createTime);
            Glide.with(this).load(absenceData.studentPhoto).dontAnimate().placeholder(R.drawable.default_avater).error(R.drawable.default_avater).into(applyAvatar);
            nameText.setText(absenceData.studentNickName);
            // Only "1", "2" and "3" are mapped; an empty or other type leaves typeText unchanged.
            if (!TextUtils.isEmpty(absenceData.type)) {
                switch (absenceData.type) {
                    case "1":
                        typeText.setText(R.string.absence_type_thing);
                        break;
                    case "2":
                        typeText.setText(R.string.absence_type_sick);
                        break;
                    case "3":
                        typeText.setText(R.string.absence_type_else);
                        break;
                }
            }
            // Html.fromHtml turns the font tag into a span, so only the time range is colored.
            String absenceTime = "请假时间 : <font color='#63B225'>" + DateUtils.formatTime(absenceData.beginTime) + "—"
                    + DateUtils.formatTime(absenceData.endTime) + "</font>";
            absenceTimeText.setText(Html.fromHtml(absenceTime));
            reasonText.setText("请假原因 : " + absenceData.absenceNote);

            showStatusIcon(absenceData.status);

            showApprovalInfo(absenceData);

            updateButtons(absenceData);
        }

        // This runs even when absenceData is null, so an empty response still sets error type 4.
        errorLayout.setErrorType(4);
    }


    private void showApprovalInfo(AbsenceData absenceData) {
        // Avatar and name are filled for any non-null status. Status "5" or an unknown value
        // leaves the status, time and note views as they were.
        if (null != absenceData.status) {
            Glide.with(this).load(absenceData.checkUserPhoto).dontAnimate().placeholder(R.drawable.default_avater).error(R.drawable.default_avater).into(approvalAvatar);
            approvalNameText.setText(absenceData.checkUserNickName);

            if ("0".equals(absenceData.status)
                    || "1".equals(absenceData.status)) {

                approvalStatusText.setText("审批中");
                approvalTimeText.setVisibility(View.INVISIBLE);
                approvalText.setVisibility(View.GONE);

            } else if ("2".equals(absenceData.status)) {

                // Statuses "2", "3" and "4" are shown identically: update time plus note. When
                // checkNote is null or empty, default_absence_note is shown instead.
                approvalStatusText.setText("审批时间 : ");
                approvalTimeText.setVisibility(View.VISIBLE);
                approvalTimeText.setText(absenceData.updateTime);
                approvalText.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(absenceData.checkNote)) {
                    approvalText.setText("备注 : " + getString(R.string.default_absence_note));
                } else {
                    approvalText.setText("备注 : " + absenceData.checkNote);
                }

            } else if ("3".equals(absenceData.status)) {

                approvalStatusText.setText("审批时间 : ");
                approvalTimeText.setVisibility(View.VISIBLE);
                approvalTimeText.setText(absenceData.updateTime);
                approvalText.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(absenceData.checkNote)) {
                    approvalText.setText("备注 : " + getString(R.string.default_absence_note));
                } else {
                    approvalText.setText("备注 : " + absenceData.checkNote);
                }

            } else if ("4".equals(absenceData.status)) {

                approvalStatusText.setText("审批时间 : ");
                approvalTimeText.setVisibility(View.VISIBLE);
                approvalTimeText.setText(absenceData.updateTime);
                approvalText.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(absenceData.checkNote)) {
                    approvalText.setText("备注 : " + getString(R.string.default_absence_note));
                } else {
                    approvalText.setText("备注 : " + absenceData.checkNote);
                }

            }
        }
    }


    private void showStatusIcon(String status) {
        // A null or unrecognised status leaves the previous image in place.
        if (null != status) {
            if ("0".equals(status)
                    || "1".equals(status)) {
                statusImage.setImageResource(R.drawable.absence_status_approvaling);
            } else if ("2".equals(status)) {
                statusImage.setImageResource(R.drawable.absence_status_agree);
            } else if ("3".equals(status)) {
                statusImage.setImageResource(R.drawable.absence_status_refuse);
            } else if ("4".equals(status)) {
                statusImage.setImageResource(R.drawable.absence_status_revoked);
            } else if ("5".equals(status)) {
                statusImage.setImageResource(R.drawable.absence_status_expired);
            }

        }
    }


    // Shows the actions for the applicant, or for a teacher (user type 300) who is the assigned approver.
    private void updateButtons(AbsenceData absenceData) {
        // The three action buttons are reset on every call because a refresh can change the
        // status. bottomFrame is only ever hidden in this method and never shown again.
        recallLayout.setVisibility(View.GONE);
        approvalAbsenceLayout.setVisibility(View.GONE);
        revokeLayout.setVisibility(View.GONE);

        // The applicant side covers any user of type 200 and anyone who is not checkUserId. A type
        // 200 user who is also the approver still lands here.
        if (UserSession.getInstance().getLoginUser().userType == 200
                || !UserSession.getInstance().getLoginUser().userId.equals(absenceData.checkUserId)) {
            if ("0".equals(absenceData.status)
                    || "1".equals(absenceData.status)) {
                recallLayout.setVisibility(View.VISIBLE);
            } else if ("5".equals(absenceData.status)) {
                bottomFrame.setVisibility(View.GONE);
                approvalRecordLayout.setVisibility(View.GONE);
                approvalResultLayout.setVisibility(View.GONE);
                checkNoteLayout.setVisibility(View.GONE);
            } else {
                bottomFrame.setVisibility(View.GONE);
            }
        } else {
            // An assigned approver whose type is neither 200 nor 300 gets no buttons, only the
            // reset above.
            if (UserSession.getInstance().getLoginUser().userType == 300) {
                if ("0".equals(absenceData.status)
                        || "1".equals(absenceData.status)) {
                    approvalAbsenceLayout.setVisibility(View.VISIBLE);
                    approvalRecordLayout.setVisibility(View.GONE);
                    approvalResultLayout.setVisibility(View.GONE);
                    checkNoteLayout.setVisibility(View.VISIBLE);
                } else if ("2".equals(absenceData.status)) {
                    // An agreed request can still be revoked by its approver.
                    revokeLayout.setVisibility(View.VISIBLE);
                    approvalRecordLayout.setVisibility(View.VISIBLE);
                    approvalResultLayout.setVisibility(View.VISIBLE);
                    checkNoteLayout.setVisibility(View.GONE);
                } else if ("5".equals(absenceData.status)) {
                    bottomFrame.setVisibility(View.GONE);
                    approvalRecordLayout.setVisibility(View.GONE);
                    approvalResultLayout.setVisibility(View.GONE);
                    checkNoteLayout.setVisibility(View.GONE);
                } else {
                    bottomFrame.setVisibility(View.GONE);
                    approvalRecordLayout.setVisibility(View.VISIBLE);
                    approvalResultLayout.setVisibility(View.VISIBLE);
                    checkNoteLayout.setVisibility(View.GONE);
                }
            }

        }
    }


    @Override
    protected void onRequestServerFailed() {
        onRefresh();
    }

    @Override
    public void onClick(View v) {

        // The 120 limit counts UTF-16 units via String.length. It blocks every button, recall
        // included, even though recall sends no note.
        String checkNote = checkNoteInput.getText().toString();
        if (null != checkNote && checkNote.length() > 120) {
            ToastHelper.showShortToast("审核理由不能超过120个字符");
            return;
        }

        switch (v.getId()) {
            case R.id.rlRecallAbsence:
                showConfirmDialog(R.id.rlRecallAbsence, "4",
                        "您确认撤回该条申请吗？", null);
                break;
            case R.id.rlApprovalrefuse:
                showConfirmDialog(R.id.rlApprovalrefuse, "3",
                        "您确认拒绝该条申请吗？", TextUtils.isEmpty(checkNote) ? "拒绝" : checkNote);
                break;
            case R.id.rlApprovalAgree:
                showConfirmDialog(R.id.rlApprovalAgree, "2",
                        "您确认同意该条申请吗？", TextUtils.isEmpty(checkNote) ? "同意" : checkNote);
                break;
            case R.id.rlRevokedAbsence:
                showConfirmDialog(R.id.rlRevokedAbsence, "4",
                        "您确认撤销该条申请吗？", checkNote);
                break;
        }
    }


    private void showConfirmDialog(final int actionId, final String status, String title, final String note) {
        CustomDialog.Builder builder = DialogHelper.createWithConfirmAndCancel(this, title,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Recall always submits a null note, whatever note was passed in.
                        switch (actionId) {
                            case R.id.rlRecallAbsence:
                                submitApproval("4", null);
                                break;
                            case R.id.rlApprovalrefuse:
                                submitApproval("3", note);
                                break;
                            case R.id.rlApprovalAgree:
                                submitApproval("2", note);
                                break;
                            case R.id.rlRevokedAbsence:
                                submitApproval("4", note);
                                break;

                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setTitleRes(R.string.dialog_prompt);
        CustomDialog customDialog = builder.create();
        customDialog.show();
    }


    private void submitApproval(final String status, String checkNote) {
        // The dialog is shown before the session check. If the session is not initialized, no
        // request starts and the dialog is not dismissed here.
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("保存中...");
        loadingDialog.show();

        if (UserSession.getInstance().isInitialized()) {
            AbsenceApi absenceApi = new AbsenceApi();
            absenceApi.updateAbsenceStatus(absenceId, status, checkNote, new ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    CommonResponse commonResponse = (CommonResponse) response;
                    loadingDialog.dismiss();
                    ToastHelper.showShortToast("保存成功");

                    // The approver stays and reloads; an applicant who withdrew the request leaves the page.
                    if ((UserSession.getInstance().getLoginUser().userType != 200
                            && UserSession.getInstance().getLoginUser().userId.equals(absenceData.checkUserId))
                            || !"4".equals(status)) {
                        onRefresh();
                    } else {
                        // Type 11 is sent only on this path, just before the page finishes. Only
                        // receivers holding the named permission get it.
                        Intent intent = new Intent("action_absence_list_data_change");
                        intent.putExtra("update_type", 11);
                        sendBroadcast(intent, "com.eleeda.define.permission.broadcast.receiver");

                        finish();
                    }

                    // This is sent on every success, even after finish() above, since finish does
                    // not return early. It carries the id and the status just submitted.
                    Intent intent = new Intent("action_absence_list_data_change");
                    intent.putExtra("update_type", 12);
                    intent.putExtra("absenceId", absenceId);
                    intent.putExtra("absenceStatus", status);
                    sendBroadcast(intent, "com.eleeda.define.permission.broadcast.receiver");
                }

                @Override
                public void onError(Integer errorNo, String error) {
                    loadingDialog.dismiss();
                    ToastHelper.showShortToast("保存失败");
                    // A failed save reloads so the buttons match the server's current status.
                    onRefresh();
                }
            });
        }


    }


}
