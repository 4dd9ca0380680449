/*
 * Collects one absence application (child, begin and end time, approver, type and reason),
 * validates it, asks for confirmation and posts it through AbsenceApi. initData sets the default
 * type and may preselect the child, then loadChildren and loadApprovals fill the lists and
 * auto-select any list that has exactly one entry. Picking a child in ChildListActivity clears the
 * approver and reloads approvers for that child. Approver replies are matched against the current
 * childId, so late replies for an earlier child are dropped. On success a list-change broadcast is
 * sent and the screen finishes.
 */
package com.valrinia.intelligenceschool.module.absence.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.LoginUser;
import com.valrinia.intelligenceschool.entity.LoginUserListResponse;
import com.valrinia.intelligenceschool.module.absence.request.AbsenceApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.util.DateUtils;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.dialog.CustomDialog;
import com.valrinia.intelligenceschool.widget.dialog.DialogHelper;
import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;
import com.valrinia.intelligenceschool.widget.select_area.DatePopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 请假
 */
public class EditAbsenceActivity extends BaseBackActivity implements View.OnClickListener {

    private RelativeLayout selectChildLayout;
    private TextView selectChildName;
    private RelativeLayout startTimeLayout;
    private TextView startTimeText;
    private RelativeLayout endTimeLayout;
    private TextView endTimeText;
    private RelativeLayout approvalLayout;
    private TextView approvalText;
    private TextView typeSickText;
    private TextView typeThingText;
    private TextView typeElseText;
    private EditText reasonEdit;

    /**
     * Raw strings from the date popup, kept as picked; the labels show DateUtils.formatDate of
     * them, and submitForm compares them through DateUtils.parseDate.
     */
    private String beginTime;
    private String endTime;
    /**
     * Only selectAbsenceType writes this, and initData calls it with "2", so it is set before any
     * submission.
     */
    private String absenceType;
    /**
     * Loaded-approver callbacks compare their request id with this value to drop stale replies;
     * while it is empty, approver picking and submission are refused.
     */
    private String childId;
    /**
     * Reset to "" whenever a new child is chosen, so an approver from the previous child can't be
     * submitted.
     */
    private String approvalId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_absence;
    }

    @Override
    protected void initView() {
        selectChildLayout = findView(R.id.rlSelectChild);
        selectChildName = findView(R.id.tvSelectChildName);

        startTimeLayout = findView(R.id.rlStartTime);
        startTimeText = findView(R.id.tvStartTime);

        endTimeLayout = findView(R.id.rlEndTime);
        endTimeText = findView(R.id.tvEndTime);

        approvalLayout = findView(R.id.rlSelectApproval);
        approvalText = findView(R.id.tvSelectApproval);

        typeSickText = findView(R.id.tvTypeSick);
        typeThingText = findView(R.id.tvTypeThing);
        typeElseText = findView(R.id.tvTypeElse);

        reasonEdit = findView(R.id.etAbsenceReason);


        selectChildLayout.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        approvalLayout.setOnClickListener(this);

        typeSickText.setOnClickListener(this);
        typeThingText.setOnClickListener(this);
        typeElseText.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.apply_absence);
        errorLayout.setErrorType(4);

        ivRight.setVisibility(View.INVISIBLE);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("提交");
        tvRight.setOnClickListener(this);

        // Selects tvTypeSick by default, so the type check in submitForm passes without a tap.
        selectAbsenceType("2");

        LoginUser loginUser = UserSession.getInstance().getLoginUser();
        // A user of type 300 applies for themselves: their own id becomes childId, approvers load
        // at once and the child row stops responding to clicks. loadChildren still runs
        // afterwards, and a one-entry reply there overwrites this choice.
        if (loginUser.userType == 300) {
            selectChildName.setText(loginUser.nickName);
            childId = loginUser.userId;
            loadApprovals(childId);
            selectChildLayout.setOnClickListener(null);
        }

        loadChildren();
    }


    /**
     * Filled by loadChildren; onClick hands it to ChildListActivity only when hasChildList is set,
     * otherwise no list extra is sent.
     */
    private ArrayList<LoginUser> childList = new ArrayList<>();
    private boolean hasChildList = false;

    private void loadChildren() {
        // Nothing is requested unless the session is initialized, leaving the list empty and the
        // flag false.
        if (UserSession.getInstance().isInitialized()) {
            AbsenceApi absenceApi = new AbsenceApi();
            absenceApi.getChildren(new ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    LoginUserListResponse result = (LoginUserListResponse) response;
                    List<LoginUser> userList = result.data;

                    // A null data list leaves the previous list and flag as they were; an empty
                    // one clears the list but selects nothing.
                    if (userList != null) {
                        childList.clear();
                        childList.addAll(userList);
                        hasChildList = true;

                        // With exactly one child it is chosen automatically and its approvers are
                        // fetched, just as after a manual pick.
                        if (childList.size() == 1) {
                            LoginUser student = childList.get(0);
                            selectChildName.setText(student.nickName);
                            childId = student.userId;

                            loadApprovals(childId);
                        }
                    }
                }

                @Override
                public void onError(Integer errorCode, String message) {

                }
            });
        }
    }

    /**
     * Always passed to ApprovalListActivity, even when empty; hasApprovalList records whether the
     * last load for the current child succeeded.
     */
    private ArrayList<LoginUser> approvalList = new ArrayList<>();
    private boolean hasApprovalList = false;

    private void loadApprovals(final String studentId) {
        if (UserSession.getInstance().isInitialized()) {
            AbsenceApi absenceApi = new AbsenceApi();
            absenceApi.getHeadTeacher(studentId, new ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    // Replies can arrive after another child was picked. Example: a request for
                    // child A returns after B was chosen, studentId A differs from childId B, and
                    // the reply is ignored.
                    if (!TextUtils.equals(studentId, childId)) {
                        return;
                    }
                    LoginUserListResponse result = (LoginUserListResponse) response;
                    List<LoginUser> userList = result.data;

                    if (userList != null) {
                        approvalList.clear();
                        approvalList.addAll(userList);
                        hasApprovalList = true;

                        // Only a single approver is filled in automatically; with two or more the
                        // field stays empty until the user picks one.
                        if (approvalList.size() == 1) {

                            LoginUser headTeacher = approvalList.get(0);
                            if (headTeacher != null) {
                                approvalText.setText(headTeacher.nickName);
                                approvalId = headTeacher.userId;
                            }
                        }
                    }
                }

                @Override
                public void onError(Integer errorCode, String message) {
                    // Only a failure for the current child clears the list, so a stale failure
                    // can't wipe approvers loaded for a newer choice.
                    if (TextUtils.equals(studentId, childId)) {
                        approvalList.clear();
                        hasApprovalList = false;
                    }
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {

            case R.id.tvRight:
                submitForm();
                break;

            // Request code 2000 marks a child pick and is handled in onActivityResult.
            case R.id.rlSelectChild:
                intent = new Intent(this, ChildListActivity.class);
                if (hasChildList) {
                    intent.putExtra("childList", childList);
                }
                startActivityForResult(intent, 2000);
                break;

            case R.id.rlStartTime:
                // 1000 and 1001 tell the popup listener whether to write beginTime or endTime.
                showDatePicker(1000);
                break;

            case R.id.rlEndTime:
                showDatePicker(1001);
                break;


            case R.id.rlSelectApproval:
                // Approvers are loaded per child, so the approver picker is not opened until a
                // child is set.
                if (TextUtils.isEmpty(childId)) {
                    ToastHelper.showShortToast("请先选择孩子");
                    return;
                }

                intent = new Intent(this, ApprovalListActivity.class);
                intent.putExtra("id", childId);
                intent.putExtra("approvalList", approvalList);
                startActivityForResult(intent, 2001);
                break;

            case R.id.tvTypeSick:
                selectAbsenceType("2");
                break;

            case R.id.tvTypeElse:
                selectAbsenceType("3");
                break;

            case R.id.tvTypeThing:
                selectAbsenceType("1");
                break;


        }
    }

    /**
     * Marks exactly one of the three type views as selected and stores its code: "1" tvTypeThing,
     * "2" tvTypeSick, "3" tvTypeElse. Any other string changes nothing.
     */
    private void selectAbsenceType(String type) {
        switch (type) {
            case "1": {
                typeSickText.setSelected(false);
                typeThingText.setSelected(true);
                typeElseText.setSelected(false);
                absenceType = "1";
            }
            break;
            case "2": {
                typeSickText.setSelected(true);
                typeThingText.setSelected(false);
                typeElseText.setSelected(false);
                absenceType = "2";
            }
            break;
            case "3": {
                typeSickText.setSelected(false);
                typeThingText.setSelected(false);
                typeElseText.setSelected(true);
                absenceType = "3";
            }
            break;
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with its own toast; only
     * when all checks pass is the confirm dialog shown.
     */
    private void submitForm() {
        final String reason = reasonEdit.getText().toString().trim();
        if (TextUtils.isEmpty(childId)) {
            ToastHelper.showShortToast(R.string.absence_select_child_not_null);
            return;
        }

        if (TextUtils.isEmpty(beginTime)) {
            ToastHelper.showShortToast(R.string.absence_select_absence_begintime);
            return;
        }

        if (TextUtils.isEmpty(endTime)) {
            ToastHelper.showShortToast(R.string.absence_select_absence_endtime);
            return;
        }

        // Begin must be strictly earlier than end, so equal times are rejected as well.
        if (DateUtils.parseDate(beginTime).getTime() >= DateUtils.parseDate(endTime).getTime()) {
            ToastHelper.showShortToast(R.string.absence_begintime_before_endtime);
            return;
        }

        if (TextUtils.isEmpty(approvalId)) {
            ToastHelper.showShortToast(R.string.absence_select_approval);
            return;
        }

        if (TextUtils.isEmpty(absenceType)) {
            ToastHelper.showShortToast(R.string.absence_select_absence_type);
            return;
        }

        if (TextUtils.isEmpty(reason)) {
            ToastHelper.showShortToast(R.string.absence_absence_reason_not_null);
            return;
        }
        // The length is taken after trimming, so 120 characters wrapped in spaces still pass.
        if (reason.length() > 120) {
            ToastHelper.showShortToast(R.string.absence_absence_reason_can_not_exceed_120_characters);
            return;
        }


        CustomDialog.Builder builder = DialogHelper.createWithConfirmAndCancel(this,
                getString(R.string.absence_confirm_push_this_absence_apply),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // beginTime, endTime, absenceType, childId and approvalId are fields read
                        // when OK is pressed, while reason is the trimmed text captured during
                        // validation.
                        sendAbsenceApply(beginTime, endTime, reason, absenceType, childId, approvalId);
                    }
                }
                ,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setTitleRes(R.string.absence_confirm_push);
        builder.create().show();
    }

    /**
     * Kept as a field so the request callbacks can dismiss the dialog created in sendAbsenceApply.
     */
    private LoadingDialog loadingDialog;

    private void sendAbsenceApply(String beginTime, String endTime, String reason, String absenceType, String applyCustomerId, String approvalId) {
        // Each submission creates a new dialog, and the callbacks dismiss it only if it is still
        // showing.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessageRes(R.string.absence_saving);
        loadingDialog.show();

        if (UserSession.getInstance().isInitialized()) {
            AbsenceApi absenceApi = new AbsenceApi();
            absenceApi.saveAbsenceNote(beginTime, endTime, reason, absenceType, applyCustomerId, approvalId, new ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    CommonResponse result = (CommonResponse) response;
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    // Sent with update_type 11 and a receiver permission, so only receivers
                    // holding that permission get the list-change notice, before this screen
                    // finishes.
                    Intent intent = new Intent("action_absence_list_data_change");
                    intent.putExtra("update_type", 11);
                    sendBroadcast(intent, "com.eleeda.define.permission.broadcast.receiver");

                    ToastHelper.showShortToast("提交成功");

                    finish();
                }

                @Override
                public void onError(Integer errorCode, String message) {
                    // A failed submission also closes the screen after its toast, so the entered
                    // form is not kept.
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastHelper.showShortToast("提交失败");
                    finish();
                }
            });
        }
    }

    /**
     * timeType 1000 writes beginTime and the start label, and 1001 writes endTime and the end
     * label. The window dims to 0.5 while the popup is open and returns to 1 on a selection or any
     * other dismissal.
     */
    private void showDatePicker(final int timeType) {
        final DatePopupWindow datePopup = new DatePopupWindow(this);

        datePopup.setOnDateTimeSelectedListener(new DatePopupWindow.OnDateTimeSelectedListener() {
            @Override
            public void onDateTimeSelected(View view, String date) {
                if (timeType == 1000) {
                    startTimeText.setText(DateUtils.formatDate(date));
                    beginTime = date;
                } else if (timeType == 1001) {
                    endTimeText.setText(DateUtils.formatDate(date));
                    endTime = date;
                }
                setWindowAlpha(1F);
                datePopup.dismiss();
            }
        });
        setWindowAlpha(0.5F);
        datePopup.showAtLocation((View) findViewById(R.id.main_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Restores full opacity when the popup closes without a selection, a path that skips the
        // selection callback.
        datePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }


    /**
     * Alpha 1 clears FLAG_DIM_BEHIND and any other value sets it; the exact float compare holds
     * because the callers pass the literals 1F and 0.5F.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = alpha;
        if (alpha == 1) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        getWindow().setAttributes(layoutParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data, such as a picker left with back, leave the form unchanged.
        if (requestCode == 2000 && data != null) {
            LoginUser student = (LoginUser) data.getSerializableExtra("loginUser");

            if (student != null) {
                selectChildName.setText(student.nickName);
                childId = student.userId;

                // A new child invalidates the approver, so its text and id are cleared before that
                // child's approvers load; submitForm then blocks until an approver is picked or
                // auto-selected.
                approvalText.setText("");
                approvalId = "";

                loadApprovals(childId);
            }
        }

        // An approver result replaces only the approver and keeps the chosen child.
        if (requestCode == 2001 && data != null) {
            LoginUser approval = (LoginUser) data.getSerializableExtra("loginUser");

            if (approval != null) {
                approvalText.setText(approval.nickName);
                approvalId = approval.userId;
            }
        }
    }

}
