/*
 * Lets a head teacher view and edit the picture album of the class selected in UserSession.
 * Pictures are loaded through ClassPlaqueApi into serverPictures and shown as paths in the
 * previewer. The right-hand button toggles edit mode; while editing, pictures can be added from
 * the image chooser or the camera, and existing ones can be deleted. Saving uploads every path
 * currently in the previewer through FileUploader2. onUploadSuccess then compares the returned
 * URLs with serverPictures to build the new records and removed ids, which uploadChanges sends in
 * one batch call before reloading. Leaving while editing asks for confirmation from both the back
 * key and the title-bar back arrow.
 */
package com.valrinia.intelligenceschool.module.classplaque.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.choose_pic.ImageItem;
import com.valrinia.intelligenceschool.entity.classplaque.ClassResourceData;
import com.valrinia.intelligenceschool.entity.classplaque.ClassResourceListResponse;
import com.valrinia.intelligenceschool.entity.classplaque.HeadTeacherData;
import com.valrinia.intelligenceschool.module.classplaque.adapter.PlaqueSelectPicAdapter;
import com.valrinia.intelligenceschool.module.classplaque.api.ClassPlaqueApi;
import com.valrinia.intelligenceschool.module.media_pic.ui.ImageChooseActivity;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.FileUploader2;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.util.FileUriUtil;
import com.valrinia.intelligenceschool.util.PathUtil;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.class_plaque_select_pic.ClassPictureSelectPicturesPreviewer;
import com.valrinia.intelligenceschool.widget.dialog.ActionSheetDialog;
import com.valrinia.intelligenceschool.widget.dialog.CustomDialog;
import com.valrinia.intelligenceschool.widget.dialog.DialogHelper;
import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 班级相册Activity
 */
public class ClassPlaquePictureActivity extends BaseBackActivity implements View.OnClickListener,
        FileUploader2.UploadCallback {

    private ClassPictureSelectPicturesPreviewer previewer;
    private RecyclerView picturesView;

    private LoadingDialog progressDialog;
    /**
     * Target file of the camera capture. It is saved and restored with instance state, so a
     * recreated activity still knows where the photo was written.
     */
    private String capturePath = PathUtil.getImageDir();
    /**
     * Stays null when no class is selected in the session, and is then passed unchanged to the
     * load request and to new records.
     */
    private String classId;


    private Handler uiHandler = new Handler();
    /**
     * True from the first tap on the right-hand button until a save is confirmed; it controls the
     * delete badges and the exit confirmation.
     */
    private boolean editing = false;
    /**
     * The last list fetched from the server, used as the baseline when diffing uploaded URLs.
     */
    private ArrayList<ClassResourceData> serverPictures = new ArrayList<>();
    /**
     * Together with removedIds, this is the batch payload rebuilt before each uploadChanges call:
     * records to create and ids of server records to delete.
     */
    private ArrayList<ClassResourceData> newPictures = new ArrayList<>();
    private ArrayList<String> removedIds = new ArrayList<>();


    @Override
    protected int getLayoutId() {
        return R.layout.activity_class_plaque_picture;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "photo_path", the same key onRestoreInstanceState reads.
        outState.putString("photo_path", capturePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The current value serves as the default when the key is missing.
        capturePath = savedInstanceState.getString("photo_path", capturePath);
    }

    @Override
    protected void initView() {
        previewer = (ClassPictureSelectPicturesPreviewer) findView(R.id.classPictureSelectPreviewer);
        picturesView = (RecyclerView) findView(R.id.recyclerView);
    }

    @Override
    protected void initData() {
        tvCenter.setText("");

        // 1.初始化老师班级数据
        HeadTeacherData headTeacher = UserSession.getInstance().getHeadTeacherData();
        if(headTeacher != null) {
            // classId must be set before loadPictures runs below, because the load request uses
            // it.
            classId = headTeacher.classId;
        }

        // 2.初始化头部
        ivRight.setVisibility(View.INVISIBLE);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("");
        tvRight.setOnClickListener(this);
        // 3.初始化上部分预览器
        previewer.setOnAddClickListener(addClickListener);
        // 4.初始化添加图片部分界面
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        picturesView.setLayoutManager(layoutManager);
        PlaqueSelectPicAdapter adapter = new PlaqueSelectPicAdapter(this);
        picturesView.setAdapter(adapter);
        // 5.加载服务端数据
        loadPictures();

        // The title-bar back arrow follows the same rule as the back key in onKeyDown: it asks
        // before discarding edits.
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(editing) {
                    confirmExit();
                } else {
                    ClassPlaquePictureActivity.this.finish();
                }
            }
        });
    }

    private void loadPictures() {
        if(UserSession.getInstance().isInitialized()) {
            ClassPlaqueApi api = new ClassPlaqueApi();
            // Requests resources of type "1" for this class. A null data list leaves the previous
            // pictures on screen, but the error layout is still set to the same state as a
            // successful load.
            api.loadClassResources(classId, "1", new ApiCallback() {
                @Override
                public void onSuccess(Object o) {
                    ClassResourceListResponse response = (ClassResourceListResponse) o;
                    List<ClassResourceData> pictures = response.data;
                    if(pictures != null) {
                        serverPictures.clear();
                        serverPictures.addAll(pictures);
                        showPictures();
                    }
                    errorLayout.setErrorType(4);
                }

                @Override
                public void onError(Integer errorCode, String errmsg) {
                    errorLayout.setErrorType(1);
                }
            });
        }
    }

    private void showPictures() {
        // Rebuilds the previewer from serverPictures, so pictures added but not yet saved are
        // dropped on every reload.
        previewer.clear();
        for(ClassResourceData data : serverPictures) {
            previewer.addPath(data.url);
        }
        previewer.refresh();
    }

    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ActionSheetDialog dialog = new ActionSheetDialog(ClassPlaquePictureActivity.this);
            dialog.setListener(sourceListener);
            dialog.show();
        }
    };

    private ActionSheetDialog.OnItemSelectListener sourceListener = new ActionSheetDialog.OnItemSelectListener() {
        @Override
        public void onItemSelected(int position) {
            // Position 1 leads to the image chooser and position 2 to the camera; any other
            // position does nothing.
            if (position == 1) {
                requestStoragePermission();
            } else if (position == 2) {
                requestCameraPermission();
            }
        }
    };

    /**
     * 权限申请回调：请求存储(SD卡)权限
     */
    @AfterPermissionGranted(125)
    private void requestStoragePermission() {
        // EasyPermissions calls this method again once request code 125 is granted, so the check
        // repeats and goes straight to the chooser.
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // Counts 0 when the previewer returns no paths; the count is sent alongside the limit
            // of 9.
            int currentPhotoSize = previewer.getPaths() != null ? previewer.getPaths().length : 0;
            // 9是最多可上传图片数目
            Intent intent = new Intent(this,ImageChooseActivity.class);
            intent.putExtra("can_add_image_size",9);   //你想设置最多选择的照片数目
            intent.putExtra("currentSelectPhotoSize",currentPhotoSize); //当前已经选择的照片数目
            // Request code 0; the chosen list is read back in onActivityResult by result code 1,
            // not by this request code.
            startActivityForResult(intent, 0);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_storage), 125, perms);
        }
    }

    /**
     * 权限申请回调：请求摄像头权限
     */
    @AfterPermissionGranted(126)
    private void requestCameraPermission() {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest
                .permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // Each capture gets a new timestamped file name. The path is kept in the field so
            // handlePickedResult can add it when the camera returns.
            capturePath = PathUtil.getImageDir() + System.currentTimeMillis() + ".jpg";
            // FileUriUtil turns the file into the Uri that the camera app writes the photo to.
            Uri captureUri = FileUriUtil.getUri(this, new File(capturePath));
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            startActivityForResult(captureIntent, 2000);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera), 126, perms);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvRight:
                // The first tap enters edit mode and shows the delete badges; a tap while editing
                // asks whether to save.
                if(editing) {
                    confirmSave();
                } else {
                    tvRight.setText("");
                    editing = true;
                    previewer.setShowDelete(editing);
                }
                break;
            default:
                break;
        }
    }

    private void confirmSave() {
        // Confirming leaves edit mode before submitting, so the screen is back in viewing mode
        // while the upload runs. Cancelling does nothing and editing continues.
        CustomDialog.Builder builder = DialogHelper.createWithMessageAndButtons(this,
                "您确定保存当前更改吗?",
                getString(R.string.text_confirm),
                getString(R.string.text_cancle),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(editing ) {
                            tvRight.setText("");
                            editing = false;
                            previewer.setShowDelete(editing);
                        }
                        submitChanges();
                    }
                },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setTitle("");
        builder.create().show();
    }

    private void submitChanges() {
        // 1.collect current paths
        ArrayList<String> currentPaths = new ArrayList<>();
        ArrayList<String> currentUrls = new ArrayList<>();

        if(previewer.getPaths() != null) {
            for (int i = 0; i < previewer.getPaths().length; i++) {
                currentPaths.add(previewer.getPaths()[i]);
            }
        }

        // 2.upload to server
        showProgress();
        // With nothing left in the previewer, every server picture is marked for deletion and the
        // batch is sent directly.
        if(currentPaths.size() == 0) {
            // delete all
            newPictures.clear();
            removedIds.clear();
            for(ClassResourceData data : serverPictures) {
                removedIds.add(data.id);
            }
            uploadChanges();
        }

        // upload
        FileUploader2 uploader = new FileUploader2();
        // FileUploader2 reports back through this activity's UploadCallback methods.
        uploader.setCallback(this);
        uploader.uploadWithToken(currentPaths);
    }

    private void showProgress() {
        // Posted to the UI handler, so the dialog is created on that thread's next pass; the
        // callbacks later dismiss it through the same field.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog = new LoadingDialog(ClassPlaquePictureActivity.this);
                progressDialog.setMessageRes(R.string.publishing);
                progressDialog.show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 carries the chooser's ImageItem list under "image_list", and each source
        // path is added to the previewer; other results go to handlePickedResult.
        if(resultCode==1){
            List<ImageItem> imageChoosePaths = (List<ImageItem>) data.getSerializableExtra("image_list");
            if (imageChoosePaths != null) {
                for (ImageItem pic : imageChoosePaths) {
                    previewer.addPath(pic.sourcePath);
                }
            }
        }
        handlePickedResult(requestCode, resultCode, data);
    }

    private void handlePickedResult(int requestCode, int resultCode, Intent data) {
        // For request 1000, a path not under /storage is resolved through the media store's DATA
        // column. For example, a content Uri whose path is /external/images/media/42 is queried,
        // while /storage/emulated/0/DCIM/a.jpg is used as it is.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            Uri photoUri = data.getData();
            String photoPath;
            if (photoUri.getPath().isEmpty() || !photoUri.getPath().startsWith("/storage")) {
                ContentResolver resolver = this.getContentResolver();
                Cursor cursor = resolver.query(photoUri, null, null, null, null);
                cursor.moveToFirst();
                photoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                cursor.close();
            } else {
                photoPath = photoUri.getPath();
            }
            previewer.addPath(photoPath);
        } else if (requestCode == 2000 && resultCode == Activity.RESULT_OK) {
            previewer.addPath(capturePath);
        }
    }

    @Override
    protected void onRequestServerFailed() {
        // A retry after a failed request reloads the album.
        loadPictures();
    }

    @Override
    public void onUploadSuccess(ArrayList<String> paths, ArrayList<String> urls) {
        // The diff runs only when the two lists have the same size. If urls are A and C while
        // serverPictures hold A and B, then B's id goes to removedIds, C becomes a new record and
        // A is left as it is.
        if(paths.size() == urls.size()) {
            newPictures.clear();
            removedIds.clear();
            for(ClassResourceData data : serverPictures) {
                if(!urls.contains(data.url)) {
                    removedIds.add(data.id);
                }
            }
            for(String path : urls) {
                int index = 0;
                // The search stops at the first server picture with the same URL; reaching the end
                // of the list means the URL is new.
                while((index < serverPictures.size())  && !path.equals(serverPictures.get(index).url)) {
                    index++;
                }
                if(index == serverPictures.size()) {
                    // New records belong to this screen's class, reuse the URL as thumbUrl and
                    // carry the same type "1" used when listing.
                    ClassResourceData newPicture = new ClassResourceData();
                    newPicture.classId = classId;
                    newPicture.url = path;
                    newPicture.thumbUrl = path;
                    newPicture.type = "1";
                    newPicture.introduction = "";
                    newPictures.add(newPicture);
                }
            }
            uploadChanges();
        } else {
            // A size mismatch abandons the save: no batch call is made and the progress dialog is
            // closed.
            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            ToastHelper.showShortToast("");
        }
    }

    private void uploadChanges() {
        if(UserSession.getInstance().isInitialized()) {
            ClassPlaqueApi api = new ClassPlaqueApi();
            // Both lists go in one batch call. On success the album is reloaded from the server,
            // which replaces whatever the previewer held.
            api.batchSaveClassResources(newPictures, removedIds, new ApiCallback() {
                @Override
                public void onSuccess(Object o) {
                    CommonResponse response = (CommonResponse) o ;
                    if(progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    loadPictures();
                    ToastHelper.showShortToast("");
                }

                @Override
                public void onError(Integer errorCode, String errmsg) {
                    if(progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastHelper.showShortToast("");
                }
            });
        }
    }

    @Override
    public void onUploadFailure(ArrayList<String> paths, ArrayList<String> urls) {
        // Any upload failure abandons the whole save: no batch call is made and the previewer
        // keeps its paths.
        if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        ToastHelper.showShortToast("");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While editing, the back key is consumed and the exit dialog is shown; otherwise the
        // default handling applies.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(editing) {
                confirmExit();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void confirmExit() {
        // The dialog cannot be cancelled, so the user must choose. Confirming finishes without
        // saving, and cancelling keeps edit mode.
        CustomDialog.Builder builder = DialogHelper.createWithMessageAndButtons(this,
                "修改了信息还未保存,确认现在返回吗?",
                getString(R.string.text_confirm),
                getString(R.string.text_cancle),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ClassPlaquePictureActivity.this.finish();
                    }
                },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setTitle("");
        CustomDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }


}
