/*
 * Lets the user view, clear and publish the class motto. initData takes classId from the session,
 * hides the publish action and loads the current motto, and only a successful load shows tvRight
 * and wires it to onClick, while a failed load hides and unwires it again. confirmPublish trims
 * and checks the text, stores it in maximContent and asks for confirmation. publishMaxim then
 * saves it with the loaded maximId and closes the screen on success. The back key and the left
 * toolbar icon both go through an exit confirmation before finishing.
 */
package com.valrinia.intelligenceschool.module.classplaque.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.classplaque.ClassMaximData;
import com.valrinia.intelligenceschool.entity.classplaque.ClassMaximResponse;
import com.valrinia.intelligenceschool.entity.classplaque.HeadTeacherData;
import com.valrinia.intelligenceschool.module.classplaque.api.ClassPlaqueApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.dialog.CustomDialog;
import com.valrinia.intelligenceschool.widget.dialog.DialogHelper;
import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;

/**
 * - 班牌座右铭发布
 *
 */

public class ClassPlaqueClassMaximActivity extends BaseBackActivity implements View.OnClickListener {

    private TextView maximText;
    private ImageView deleteButton;

    /**
     * maximId stays null until a loaded motto supplies it. maximContent is written by
     * confirmPublish and read by publishMaxim, so publishing relies on confirmPublish running
     * first.
     */
    private String classId, maximId, maximContent;

    @Override
    protected void initView() {
        maximText = (TextView) findView(R.id.tvMaxim);
        deleteButton = (ImageView) findView(R.id.ivDelete);
    }

    @Override
    protected void initData() {
        tvCenter.setText("班牌座右铭");

        HeadTeacherData data = UserSession.getInstance().getHeadTeacherData();
        if (data != null) {
            classId = data.classId;
        }
        // The publish text starts invisible and is revealed by loadMaxim only after a successful
        // load.
        ivRight.setVisibility(View.INVISIBLE);
        tvRight.setVisibility(View.INVISIBLE);
        tvRight.setText("发布");
        tvRight.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });

        loadMaxim();
    }

    private void loadMaxim() {
        if (UserSession.getInstance().isInitialized()) {
            ClassPlaqueApi api = new ClassPlaqueApi();
            api.loadClassMaxim(classId, new ApiCallback() {
                @Override
                public void onSuccess(Object data) {
                    ClassMaximResponse dataObject = (ClassMaximResponse) data;
                    ClassMaximData maximData = dataObject.data;
                    // A null data means no motto exists yet: maximId stays null and the text is
                    // left as is, but the success state and the publish action still appear, so a
                    // first motto can be published.
                    if (maximData != null) {
                        maximId = maximData.id;
                        maximText.setText(maximData.content);
                    }
                    errorLayout.setErrorType(4);
                    tvRight.setVisibility(View.VISIBLE);
                    // The listener is set again here because onError clears it, and a later retry
                    // through onRequestServerFailed may then succeed.
                    tvRight.setOnClickListener(ClassPlaqueClassMaximActivity.this);
                }

                @Override
                public void onError(Integer errorCode, String errorDesc) {
                    errorLayout.setErrorType(1);
                    tvRight.setVisibility(View.INVISIBLE);
                    tvRight.setOnClickListener(null);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Deleting only clears the text view; nothing is sent until the user publishes.
            case R.id.ivDelete:
                maximText.setText("");
                break;
            case R.id.tvRight:
                confirmPublish();
                break;
        }

    }

    private void confirmPublish() {
        maximContent = maximText.getText().toString().trim();
        if (TextUtils.isEmpty(maximContent)) {
            ToastHelper.showShortToast("班级座右铭不能为空");
            return;
        }
        // The check runs on the trimmed text and counts UTF-16 chars, so each common Chinese
        // character counts as one; 20 characters pass and 21 are rejected.
        if (maximContent.length() > 20) {
            ToastHelper.showShortToast("班级座右铭文字不能大于20个字");
            return;
        }
        CustomDialog.Builder builder = DialogHelper.createWithMessageAndButtons(this,
                "您确定发布该班级座右铭吗?",
                getString(R.string.text_confirm),
                getString(R.string.text_cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        publishMaxim();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.setTitle("确认提交");
        builder.create().show();
    }

    /**
     * On success the screen finishes. On error the loading dialog closes and a fixed toast
     * replaces errorDesc, leaving the screen open for another try. Nothing happens if the session
     * is not initialized.
     */
    private void publishMaxim() {
        if (UserSession.getInstance().isInitialized()) {
            final LoadingDialog loading = new LoadingDialog(this);
            loading.setMessage("正在提交");
            loading.show();
            ClassPlaqueApi api = new ClassPlaqueApi();
            api.saveClassMaxim(maximId, classId, maximContent, new ApiCallback() {
                @Override
                public void onSuccess(Object data) {
                    CommonResponse dataObject = (CommonResponse) data;
                    loading.dismiss();
                    ToastHelper.showShortToast("发布成功");
                    finish();
                }

                @Override
                public void onError(Integer errorCode, String errorDesc) {
                    loading.dismiss();
                    ToastHelper.showShortToast("发布失败");
                }
            });
        }
    }

    /**
     * Returning true for the back key stops the default finish, so leaving always goes through
     * confirmExit, even when nothing was edited.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void confirmExit() {
        CustomDialog.Builder builder = DialogHelper.createWithMessageAndButtons(this,
                "修改了信息还未保存,确认现在返回吗?",
                getString(R.string.text_confirm),
                getString(R.string.text_cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.setTitle("提示");
        CustomDialog confirmDialog = builder.create();
        // The dialog is made non-cancelable, so it does not close the way a cancelable dialog
        // would on back or an outside tap.
        confirmDialog.setCancelable(false);
        confirmDialog.show();
    }

    /**
     * The base activity's hook repeats loadMaxim, which also restores the publish action if the
     * new load succeeds.
     */
    @Override
    protected void onRequestServerFailed() {
        loadMaxim();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_class_plaque_class_maxim;
    }
}
