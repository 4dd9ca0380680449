/*
 * Lets the head teacher write a new class notice or edit an existing one, then publish it.
 * initData reads the target class id and an edit flag from the launching intent; in edit mode it
 * also fills the title, content, sign switch and attachments from the passed Notice. Publishing
 * goes through three steps. confirmPublish validates the input and asks for confirmation, publish
 * uploads any attachments, and postNotice saves the notice with the uploaded attachment list. On
 * success it sends list and detail update broadcasts and closes the screen.
 */
package com.valrinia.intelligenceschool.module.classplaque.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.AttachmentData;
import com.valrinia.intelligenceschool.entity.Notice;
import com.valrinia.intelligenceschool.entity.classplaque.HeadTeacherData;
import com.valrinia.intelligenceschool.module.classplaque.api.ClassPlaqueApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.AttachmentUploader;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.addattachment.AddAttachmentsLayout;
import com.valrinia.intelligenceschool.widget.dialog.CustomDialog;
import com.valrinia.intelligenceschool.widget.dialog.DialogHelper;
import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class ClassPlaqueEditClassNoticeActivity extends BaseBackActivity implements View.OnClickListener {

    private RelativeLayout classSelectLayout;
    private EditText titleEdit;
    private EditText contentEdit;
    private AddAttachmentsLayout attachmentsLayout;
    private Switch signSwitch;

    /**
     * Session head-teacher data, used as the class id source when the intent carries none.
     */
    private HeadTeacherData headTeacher;

    private String titleText;
    private String contentText;
    private LoadingDialog loadingDialog;

    private boolean editMode;
    private Notice notice;
    private String classId;

    /**
     * Shared by the edit prefill, the upload result and the save request. publish clears it, so
     * only the items the uploader returns are sent.
     */
    private ArrayList<AttachmentData> attachments = new ArrayList<AttachmentData>();
    /**
     * Sign value sent with the notice: 1 while the switch is on, 0 while it is off.
     */
    private int signFlag = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_class_plaque_edit_class_notice;
    }

    @Override
    protected void initView() {
        classSelectLayout = (RelativeLayout) findView(R.id.rlSelectClass);
        titleEdit = (EditText) findView(R.id.etTitle);
        contentEdit = (EditText) findView(R.id.etContent);
        attachmentsLayout = (AddAttachmentsLayout) findView(R.id.addAttachmentsLayout);
        signSwitch = (Switch) findView(R.id.switchButton);
    }

    @Override
    protected void initData() {
        tvCenter.setText("编辑班级公告");
        errorLayout.setErrorType(4);

        headTeacher = UserSession.getInstance().getHeadTeacherData();

        ivRight.setVisibility(View.INVISIBLE);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("提交");
        tvRight.setOnClickListener(this);

        classId = getIntent().getStringExtra("classId");
        // Edit mode needs a Notice under the noticeData extra. Its fields fill the form, and its
        // noticeId is later passed to saveClassNotice, where a new notice passes null.
        editMode = getIntent().getBooleanExtra("type_edit", false);

        if (editMode) {
            notice = (Notice) getIntent().getSerializableExtra("noticeData");
            titleEdit.setText(notice.title);
            // An isSign value other than 0 or 1 leaves the switch untouched and signFlag at 0.
            if (notice.isSign == 0) {
                signSwitch.setChecked(false);
            } else if (notice.isSign == 1) {
                signSwitch.setChecked(true);
                signFlag = 1;
            }
            attachments.clear();
            attachments.addAll(notice.attachmentList);
            attachmentsLayout.setData(attachments);
            contentEdit.setText(notice.content);
        }

        // signFlag follows toggles made after this listener is attached. The prefill above runs
        // before it exists, so it sets signFlag itself.
        signSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    signFlag = 1;
                } else {
                    signFlag = 0;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvRight) {
            confirmPublish();
        }
    }

    private void confirmPublish() {
        // This check passes when any class id source exists: the intent extra, the head teacher's
        // class, or edit mode. Title and content are trimmed, so text that is only whitespace
        // counts as empty and shows the matching toast. Both are kept in fields because postNotice
        // reads them after the dialog and any upload finish.
        if (!TextUtils.isEmpty(classId) || (headTeacher != null && headTeacher.classId != null) || editMode) {
            titleText = titleEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(titleText)) {
                contentText = contentEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(contentText)) {
                    CustomDialog.Builder builder = DialogHelper.createWithMessageAndButtons(this, "您确定发布该班级通知吗?",
                            getString(R.string.text_confirm), getString(R.string.text_cancle), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    publish();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    builder.setTitle("确认发布");
                    CustomDialog dialog = builder.create();
                    dialog.show();
                } else {
                    ToastHelper.showShortToast("班级通知的内容不能为空");
                }
            } else {
                ToastHelper.showShortToast("班级通知的标题不能为空");
            }
        } else {
            ToastHelper.showShortToast("发布班级Id为空");
        }

    }

    private void publish() {
        loadingDialog = new LoadingDialog(ClassPlaqueEditClassNoticeActivity.this);
        loadingDialog.setMessage("正在发布");
        loadingDialog.show();
        // attachments is emptied before the upload. Prefilled edit attachments are therefore sent
        // only if the layout still lists them and the uploader returns them.
        attachments.clear();
        List<AttachmentData> attachmentDataList = attachmentsLayout.getAttachmentDataList();
        // With no attachments the notice is saved right away. Otherwise postNotice runs only from
        // the uploader's success callback, and an upload failure dismisses the dialog and stops
        // there.
        if (attachmentDataList != null && attachmentDataList.size() != 0) {
            AttachmentUploader uploader = new AttachmentUploader();
            uploader.setListener(new AttachmentUploader.AttachmentListener() {
                @Override
                public void onSuccess(List<AttachmentData> attachmentDatas) {
                    attachments.clear();
                    attachments.addAll(attachmentDatas);
                    postNotice();
                }

                @Override
                public void onFailed() {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastHelper.showShortToast("发布失败");

                }
            });
            uploader.upload(attachmentDataList);
        } else {
            postNotice();
        }
    }

    private void postNotice() {
        if (UserSession.getInstance().isInitialized()) {
            ClassPlaqueApi api = new ClassPlaqueApi();
            // noticeId is set only in edit mode when a Notice was passed.
            String noticeId = editMode ? (notice != null ? notice.noticeId : null) : null;
            String fakeDate = "2117-11-11 12:00:00";
            String className = null;
            // The intent's classId takes priority, with the head teacher's classId as the
            // fallback. In edit mode with neither present, null is sent.
            if (TextUtils.isEmpty(classId)) {
                if (headTeacher != null)
                    className = headTeacher.classId;
            } else {
                className = classId;
            }
            api.saveClassNotice(noticeId, className, titleText, "", contentText, attachments, signFlag, fakeDate, "1", "1", new ApiCallback() {
                @Override
                public void onSuccess(Object object) {
                    CommonResponse response = (CommonResponse) object;
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastHelper.showShortToast("发布成功");

                    Intent intent;

                    // A new notice refreshes only the class notice list. An edit also sends a
                    // detail update and a type 11 delete-or-edit broadcast, which makes the list
                    // activity reload. Every success also sends a general notice list update with
                    // type 1.
                    if (!editMode) {
                        intent = new Intent("action_class_notice_list_update");
                        intent.putExtra("type", 1);
                        sendBroadcast(intent, "com.eleeda.define.permission.broadcast.receiver");

                    } else {
                        intent = new Intent("action_notice_detail_update");
                        sendBroadcast(intent, "com.eleeda.define.permission.broadcast.receiver");

                        intent = new Intent("action_class_notice_delete_or_edit");
                        intent.putExtra("type", 11);
                        sendBroadcast(intent, "com.eleeda.define.permission.broadcast.receiver");
                    }

                    intent = new Intent("action_noticelist_update");
                    intent.putExtra("type", 1);
                    sendBroadcast(intent, "com.eleeda.define.permission.broadcast.receiver");

                    // The editor closes only on success. On error the dialog is dismissed but the
                    // form stays filled, so the user can submit again.
                    finish();
                }

                @Override
                public void onError(Integer status, final String msg) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastHelper.showShortToast("发布失败");
                }
            });
        } else {
            // Without an initialized session nothing is sent; the loading dialog shown by publish
            // is dismissed and a failure toast appears.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            ToastHelper.showShortToast("发布失败");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded to the attachments layout, the only consumer of
        // results in this activity.
        if (attachmentsLayout != null) {
            attachmentsLayout.onActivityResult(requestCode, resultCode, data);
        }
    }

}
