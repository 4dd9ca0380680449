/*
 * Collects free-text feedback and submits it through MineApi. The "type" extra, "1" or "0" as
 * FeedbackActivity sends it, picks the hint and the target id in setupHintByType. A non-empty
 * trimmed text opens a confirmation dialog, and its confirm button calls submitFeedback, which
 * shows a loading dialog and finishes the screen on success. The content and ids are kept in
 * fields because the dialog callback reads them later. Without a session the screen opens login
 * and finishes.
 */
package com.valrinia.intelligenceschool.module.mine.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.module.login.LoginActivity;
import com.valrinia.intelligenceschool.module.mine.api.MineApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.ActivityUtils;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.dialog.CustomDialog;
import com.valrinia.intelligenceschool.widget.dialog.DialogHelper;
import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;

public class EditFeedbackActivity extends BaseBackActivity implements View.OnClickListener {
    /**
     * Read from the "type" extra and sent unchanged to the server as the feedback type.
     */
    private String feedbackType;
    /**
     * Stays null for any type other than "0" or "1", and for type "1" when the user has no school.
     */
    private String feedbackTargetId;
    private EditText contentEdit;
    private Button commitButton;
    /**
     * Captured when commit is tapped, so edits made while the dialog is open are not sent.
     */
    private String content;

    @Override
    protected void initView() {
        ActivityUtils.fitStatusBar(this);
        contentEdit = (EditText) findView(R.id.etContent);
        commitButton = (Button) findView(R.id.btnCommit);
    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.mine_feed_back);
        errorLayout.setErrorType(4);

        feedbackType = getIntent().getStringExtra("type");

        commitButton.setOnClickListener(this);
        // This must run after feedbackType is read, because it switches on that value.
        setupHintByType();

        if (!UserSession.getInstance().isInitialized()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void setupHintByType() {
        switch (feedbackType) {
            case "1":
                contentEdit.setHint(R.string.mine_feed_back_school_hint);
                // School feedback targets the user's first school; a user without a school (a new
                // parent) sends no id.
                if (!UserSession.getInstance().getLoginUser().schools.isEmpty()) {
                    feedbackTargetId = UserSession.getInstance().getLoginUser().schools.get(0).id;
                }
                break;
            case "0":
                contentEdit.setHint(R.string.mine_feed_back_software_hint);
                // Software feedback always uses the fixed target id "0".
                feedbackTargetId = "0";
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCommit) {
            // The text is trimmed first, so text made only of whitespace counts as empty and is
            // rejected with a toast.
            content = contentEdit.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                ToastHelper.showShortToast("反馈内容不能为空!");
            } else {
                showConfirmDialog();
            }
        }
    }

    private void showConfirmDialog() {
        CustomDialog.Builder builder = DialogHelper.createWithMessageAndButtons(this, "您确认提交反馈吗?", getString
                (R.string.text_confirm), getString(R.string.text_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitFeedback();
            }
        }, new DialogInterface.OnClickListener() {
            // Cancel only closes the dialog, and nothing is sent.
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setTitle("确认提交");
        builder.create().show();
    }

    private void submitFeedback() {
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("正在提交");
        loadingDialog.show();

        // The loading dialog is already showing at this point. On success it is dismissed and the
        // screen finishes. On error it is dismissed and a failure toast appears, leaving the text
        // in place for another try.
        if (UserSession.getInstance().isInitialized()) {
            MineApi mineApi = new MineApi();
            mineApi.submitFeedback(feedbackType, feedbackTargetId, content, new ApiCallback() {
                @Override
                public void onSuccess(Object responseBody) {
                    CommonResponse commonResponse = (CommonResponse) responseBody;
                    // Only a non-null response is treated as success; otherwise the dialog stays
                    // open and the screen stays.
                    if (commonResponse != null) {
                        ToastHelper.showShortToast("反馈意见提交成功");
                        loadingDialog.dismiss();
                        finish();
                    }
                }

                @Override
                public void onError(Integer errorCode, String errorMsg) {
                    ToastHelper.showShortToast("反馈意见提交失败");
                    loadingDialog.dismiss();
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_feedback;
    }
}
