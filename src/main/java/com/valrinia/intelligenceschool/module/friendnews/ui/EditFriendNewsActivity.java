/*
 * Lets the user write a class-circle post with text and photos, choose one class, and publish it.
 * When the screen opens it loads the classes the user may post to into a list; tapping one stores
 * it in selectedClass and rebuilds the list with that row marked. The previewer's add button leads
 * either to the album chooser or to the camera, each behind a permission check. Both return
 * through onActivityResult, which adds image paths to the previewer. Publishing needs a selected
 * class, uploads any photos with FileUploader2, then submits the text, class id and uploaded URLs,
 * and broadcasts a list refresh on success.
 */
package com.valrinia.intelligenceschool.module.friendnews.ui;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.ClassInfo;
import com.valrinia.intelligenceschool.entity.ClassInfoResponse;
import com.valrinia.intelligenceschool.entity.choose_pic.ImageItem;
import com.valrinia.intelligenceschool.module.friendnews.adapter.ClassSelectAdapter;
import com.valrinia.intelligenceschool.module.friendnews.api.FriendNewsApi;
import com.valrinia.intelligenceschool.module.media_pic.ui.ImageChooseActivity;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.FileUploader2;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.FileUriUtil;
import com.valrinia.intelligenceschool.util.PathUtil;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.dialog.ActionSheetDialog;
import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;
import com.valrinia.intelligenceschool.widget.recyclerview.decoration.DividerItemDecoration;
import com.valrinia.intelligenceschool.widget.select_pic_previewer.SelectPicturesPreviewer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 发布班级圈：文字和照片，选择班级后上传照片并发布，成功后通知班级圈列表刷新
 */
public class EditFriendNewsActivity extends BaseBackActivity implements ClassSelectAdapter.OnItemClickListener, FileUploader2.UploadCallback {

    private EditText contentEdit;
    private SelectPicturesPreviewer picturePreviewer;
    private RecyclerView recyclerView;
    /**
     * Replaced wholesale by the first non-empty load; onItemClick indexes into it, so positions
     * must come from the adapter built on this same list.
     */
    private List<ClassInfo> classes = new ArrayList<ClassInfo>();
    /**
     * Null until the user taps a class; onRightTextClick refuses to publish while it is null.
     */
    private ClassInfo selectedClass;
    /**
     * Starts as the image directory and is overwritten with a fresh file path before each camera
     * launch; the camera branch of onActivityResult adds whatever path is stored here.
     */
    private String photoPath = PathUtil.getImageDir(); //拍照的图片路径
    private LoadingDialog loadingDialog;
    /**
     * Created with the activity, so upload callbacks posted to it run on the thread that created
     * the activity, where the dialog and the submit request are handled.
     */
    private Handler handler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.friendnews_edit_activity;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target path if the activity is recreated while the camera app is in
        // front, so the result still points at the file that was written.
        outState.putString("photo_path", photoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Falls back to the current value when the key was never saved.
        photoPath = savedInstanceState.getString("photo_path", photoPath);
    }

    @Override
    protected void initView() {
        contentEdit = (EditText) findView(R.id.etContent);
        picturePreviewer = (SelectPicturesPreviewer) findView(R.id.picPreViewer);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
    }

    @Override
    protected void initData() {
        setCenterText(R.string.friendnews_publish);
        tvRight.setText(R.string.published);
        tvRight.setVisibility(View.VISIBLE);
        picturePreviewer.setOnAddClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheetDialog dialog = new ActionSheetDialog(EditFriendNewsActivity.this);
                dialog.setListener(sourceListener);
                dialog.show();
            }
        });
        // The class list is the only data this screen loads; the base activity's retry hook below
        // calls the same method again.
        loadClasses();
    }

    @Override
    protected void onRequestServerFailed() {
        loadClasses();
    }

    /**
     * 可发布的班级：家长为孩子所在的班级，老师为任课的班级
     */
    private void loadClasses() {
        // Without an initialized session nothing is requested and the list stays empty.
        if (!UserSession.getInstance().isInitialized()) {
            return;
        }
        new FriendNewsApi().loadGradeClasses(new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                List<ClassInfo> list = ((ClassInfoResponse) data).data;
                // An empty or missing list leaves the previous classes in place and only changes
                // the error layout.
                if (list != null && list.size() > 0) {
                    classes = list;
                    // Null means no row is marked as selected yet.
                    showClasses(null);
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

    /**
     * ClassSelectAdapter只在创建时接收选中的班级，换选时重新创建
     */
    private void showClasses(String selectedClassId) {
        // A new adapter is built on every selection change, passing the chosen id so the matching
        // row is drawn as selected.
        ClassSelectAdapter adapter = new ClassSelectAdapter(this, classes, selectedClassId);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View v, int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored so classes.get
        // never sees them.
        if (position < 0) {
            return;
        }
        // For example, tapping the third row stores classes.get(2) and redraws the list with its
        // classId marked.
        selectedClass = classes.get(position);
        showClasses(selectedClass.classId);
    }

    //照片来源：1 相册，2 拍照
    private ActionSheetDialog.OnItemSelectListener sourceListener = new ActionSheetDialog.OnItemSelectListener() {
        @Override
        public void onItemSelected(int position) {
            // Position 1 goes to the album, position 2 to the camera; any other position does
            // nothing.
            if (position == 1) {
                requestStoragePermission();
            } else if (position == 2) {
                requestCameraPermission();
            }
        }
    };

    /**
     * EasyPermissions calls this method again once request 126 is granted, so the capture branch
     * runs then without a second tap.
     */
    @AfterPermissionGranted(126)
    private void requestCameraPermission() {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // A new file name from the directory plus the current milliseconds plus ".jpg" keeps
            // each capture from overwriting an earlier one.
            photoPath = PathUtil.getImageDir() + System.currentTimeMillis() + ".jpg";
            Uri uri = FileUriUtil.getUri(this, new File(photoPath));
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Request code 2000 is the value the camera branch of onActivityResult checks.
            startActivityForResult(intent, 2000);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera), 126, perms);
        }
    }

    /**
     * Same re-invocation rule as the camera method, with request code 125.
     */
    @AfterPermissionGranted(125)
    private void requestStoragePermission() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // The chooser receives the cap of 9 and the number already in the previewer, which is
            // 0 when getPaths returns null.
            int size = (picturePreviewer.getPaths() != null) ? picturePreviewer.getPaths().length : 0;
            Intent intent = new Intent(this, ImageChooseActivity.class);
            intent.putExtra("can_add_image_size", 9);
            intent.putExtra("currentSelectPhotoSize", size);
            // The album result is recognised by its result code 1 rather than by this request code
            // 0.
            startActivityForResult(intent, 0);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_storage), 125, perms);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //相册选择的图片
        if (resultCode == 1 && data != null) {
            // The album branch accepts any request whose result code is 1 and that carries data;
            // it reads the chosen items as a serialized list.
            List<ImageItem> selectList = (List<ImageItem>) data.getSerializableExtra("image_list");
            if (selectList != null) {
                for (ImageItem item : selectList) {
                    picturePreviewer.addPath(item.sourcePath);
                }
            }
        } else if (requestCode == 2000 && resultCode == RESULT_OK) {
            // The camera returns no path in data; the image was written to photoPath, which is why
            // that field is saved across recreation.
            picturePreviewer.addPath(photoPath);
        }
    }

    @Override
    protected void onRightTextClick(TextView view) {
        if (selectedClass == null) {
            ToastHelper.showShortToast(R.string.select_class);
            return;
        }
        // The dialog stays up until a later callback dismisses it, on submit success, submit error
        // or upload failure.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessageRes(R.string.publishing);
        loadingDialog.show();
        //有照片时先上传，再发布
        if (picturePreviewer.getPaths() != null) {
            FileUploader2 uploader = new FileUploader2();
            uploader.setCallback(this);
            // The paths are copied into an ArrayList because uploadWithToken takes that type.
            uploader.uploadWithToken(new ArrayList<String>(Arrays.asList(picturePreviewer.getPaths())));
        } else {
            submit(new ArrayList<String>());
        }
    }

    @Override
    public void onUploadSuccess(ArrayList<String> filePaths, final ArrayList<String> uploadedUrls) {
        // Submitting is posted to the handler so it runs on the activity's own thread rather than
        // in the uploader's callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                submit(uploadedUrls);
            }
        });
    }

    @Override
    public void onUploadFailure(ArrayList<String> filePaths, ArrayList<String> uploadedUrls) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // On upload failure nothing is submitted; the user sees a toast and can tap
                // publish again.
                loadingDialog.dismiss();
                ToastHelper.showShortToast(R.string.publish_failed_try_again);
            }
        });
    }

    private void submit(ArrayList<String> imageUrls) {
        ArrayList<Integer> classIds = new ArrayList<Integer>();
        // The class id is held as a String and parsed here; a non-numeric value would throw
        // NumberFormatException. Only the one selected class is sent.
        classIds.add(Integer.valueOf(selectedClass.classId));
        new FriendNewsApi().submitPost(contentEdit.getText().toString(), classIds, imageUrls, new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                loadingDialog.dismiss();
                ToastHelper.showShortToast(R.string.publish_success);
                // A local broadcast reaches only receivers registered in this app process, such as
                // a list waiting for "action_friendnewsList_update".
                LocalBroadcastManager.getInstance(EditFriendNewsActivity.this)
                        .sendBroadcast(new Intent("action_friendnewsList_update"));
                finish();
            }

            @Override
            public void onError(Integer code, String msg) {
                // On error the server's message is shown and the screen stays open with its text
                // and photos intact.
                loadingDialog.dismiss();
                ToastHelper.showShortToast(msg);
            }
        });
    }
}
