/*
 * Lets the user pick one of their classes and repost a chat message to it as a class-circle post.
 * The class list loads from FriendNewsApi on start and whenever the base activity calls
 * onRequestServerFailed. Tapping a class asks for confirmation. forward then turns the message
 * into post content, and submit sends it. Text goes straight to submit. An image is first turned
 * into a path or URI string and uploaded, and the returned URLs are posted.
 */
package com.valrinia.intelligenceschool.module.communication.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.ClassInfo;
import com.valrinia.intelligenceschool.entity.ClassInfoResponse;
import com.valrinia.intelligenceschool.module.friendnews.adapter.ClassSelectAdapter;
import com.valrinia.intelligenceschool.module.friendnews.api.FriendNewsApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.FileUploader2;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.MediaUtils;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.dialog.DialogHelper;
import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;
import com.valrinia.intelligenceschool.widget.recyclerview.decoration.DividerItemDecoration;

import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 转发到班级圈：选择一个班级，把聊天中的文字或图片发表为该班级的班级圈动态
 */
public class SelectForwardClassActivity extends BaseBackActivity implements ClassSelectAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    private List<ClassInfo> classes = new ArrayList<ClassInfo>();
    /**
     * Read from the "message" extra. When it is null, forward returns before any dialog is shown.
     */
    private Message forwardMessage;
    private LoadingDialog loadingDialog;
    /**
     * The handler is created with the activity on the main thread, so upload callbacks posted to
     * it run where views and dialogs may be touched.
     */
    private Handler handler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friendnews_select_class;
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.forward_class_title);
        forwardMessage = getIntent().getParcelableExtra("message");
        loadClasses();
    }

    /**
     * Requests the class list again each time the base activity calls this hook.
     */
    @Override
    protected void onRequestServerFailed() {
        loadClasses();
    }

    private void loadClasses() {
        // Without an initialised user session nothing is requested, and the list stays as it is.
        if (!UserSession.getInstance().isInitialized()) {
            return;
        }
        new FriendNewsApi().loadGradeClasses(new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                List<ClassInfo> list = ((ClassInfoResponse) data).data;
                // The list is replaced only when the reply is non-empty. The error layout gets
                // type 4 after a non-empty list, type 3 for a null or empty one, and type 1 on a
                // request error.
                if (list != null && list.size() > 0) {
                    classes = list;
                    ClassSelectAdapter adapter = new ClassSelectAdapter(SelectForwardClassActivity.this, classes, null);
                    adapter.setOnItemClickListener(SelectForwardClassActivity.this);
                    recyclerView.setAdapter(adapter);
                    errorLayout.setErrorType(4);
                } else {
                    errorLayout.setErrorType(3);
                }
            }

            @Override
            public void onError(Integer code, String msg) {
                errorLayout.setErrorType(1);
            }
        });
    }

    @Override
    public void onItemClick(View v, int position) {
        // Negative positions are ignored, so no dialog opens for them.
        if (position < 0) {
            return;
        }
        final ClassInfo classInfo = classes.get(position);
        // The question joins the grade and class names. Only the confirm button starts the repost;
        // cancel does nothing.
        DialogHelper.createWithConfirmAndCancel(this, "确定转发到" + classInfo.gradeName + classInfo.className + "的班级圈？",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        forward(classInfo);
                    }
                }, null).create().show();
    }

    /**
     * 文字直接发表；图片不是网络地址时先上传
     */
    private void forward(final ClassInfo classInfo) {
        if (forwardMessage == null) {
            return;
        }
        // The dialog opens before branching, so every later outcome, including the failure paths
        // in onForwardFailed, can dismiss it.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.text_sending));
        loadingDialog.show();
        if (forwardMessage.getContent() instanceof TextMessage) {
            submit(classInfo, ((TextMessage) forwardMessage.getContent()).getContent(), new ArrayList<String>());
        } else if (forwardMessage.getContent() instanceof ImageMessage) {
            Uri uri = ((ImageMessage) forwardMessage.getContent()).getMediaUrl();
            String path;
            // A content URI is resolved to a file path through MediaUtils, a file URI gives its
            // path part, and any other scheme is passed on as the full URI string. A null URI, or
            // a content URI that resolves to null, ends as a failure.
            if (uri == null) {
                path = null;
            } else if ("content".equals(uri.getScheme())) {
                path = MediaUtils.getFilePathFromUri(this, uri);
            } else if ("file".equals(uri.getScheme())) {
                path = uri.getPath();
            } else {
                path = uri.toString();
            }
            if (path == null) {
                onForwardFailed();
                return;
            }
            ArrayList<String> paths = new ArrayList<String>();
            paths.add(path);
            // The uploader is given a one-entry list holding that path.
            FileUploader2 uploader = new FileUploader2();
            uploader.setCallback(new FileUploader2.UploadCallback() {
                @Override
                public void onUploadSuccess(ArrayList<String> filePaths, final ArrayList<String> uploadedUrls) {
                    // Upload results are posted to the handler, so submit and onForwardFailed run
                    // on the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // An image post has empty text and uses the URLs the uploader
                            // returned.
                            submit(classInfo, "", uploadedUrls);
                        }
                    });
                }

                @Override
                public void onUploadFailure(ArrayList<String> filePaths, ArrayList<String> uploadedUrls) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onForwardFailed();
                        }
                    });
                }
            });
            uploader.uploadWithToken(paths);
        } else {
            // Content that is neither text nor an image cannot be reposted and is reported as a
            // failure.
            onForwardFailed();
        }
    }

    private void submit(ClassInfo classInfo, String content, ArrayList<String> imageUrls) {
        ArrayList<Integer> classIds = new ArrayList<Integer>();
        // The API takes a list of class ids, so the chosen class is sent as a one-entry list.
        classIds.add(Integer.valueOf(classInfo.classId));
        new FriendNewsApi().submitPost(content, classIds, imageUrls, new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                loadingDialog.dismiss();
                ToastHelper.showShortToast(R.string.forward_class_success);
                // The local broadcast tells any receiver of this action to refresh its
                // class-circle list, then the screen closes.
                LocalBroadcastManager.getInstance(SelectForwardClassActivity.this)
                        .sendBroadcast(new Intent("action_friendnewsList_update"));
                finish();
            }

            @Override
            public void onError(Integer code, String msg) {
                // On a server error the screen stays open with the server's message, so the user
                // can pick again.
                loadingDialog.dismiss();
                ToastHelper.showShortToast(msg);
            }
        });
    }

    /**
     * Relies on forward having created loadingDialog, and forward is the only caller.
     */
    private void onForwardFailed() {
        loadingDialog.dismiss();
        ToastHelper.showShortToast(R.string.forward_class_failure);
    }
}
