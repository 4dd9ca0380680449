/*
 * Displays one attendance photo, whose URL comes from the intent's "photo" extra, and lets the
 * user save it to the phone's album. Glide loads the image into the preview while a progress bar
 * shows, and the bar is hidden once loading ends either way. The title bar's right icon opens an
 * action sheet for saving. A save first passes a storage-permission check, then downloads and
 * writes the bitmap on a worker thread, and reports the outcome with a toast on the UI thread.
 */
package com.valrinia.intelligenceschool.module.attendance.ui;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.util.UriUtils;
import com.valrinia.intelligenceschool.widget.ImagePreviewView;
import com.valrinia.intelligenceschool.widget.dialog.ActionSheetDialog;
import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;
import com.valrinia.intelligenceschool.widget.ToastHelper;

import java.io.IOException;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 考勤详情
 */
public class AttendanceDetailActivity extends BaseBackActivity {

    private ImagePreviewView imagePreview;
    private ProgressBar progressBar;

    private String photoUrl;

    @Override
    protected void initView() {
        // Read in initView so it is set before initData starts the load and before any save reads
        // it.
        photoUrl = getIntent().getStringExtra("photo");
        imagePreview = (ImagePreviewView) findView(R.id.ivPhoto);
        progressBar =  (ProgressBar) findView(R.id.progress);
    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.attendance_record);
        errorLayout.setErrorType(4);
        // The right text slot is hidden and the icon slot shown in its place; tapping the icon
        // opens the save options.
        tvRight.setVisibility(View.INVISIBLE);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageResource(R.drawable.base_more_icon);
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveOptions();
            }
        });

        // With an empty URL nothing is loaded, and the preview keeps what the layout gives it.
        if(!TextUtils.isEmpty(photoUrl)) {
            Glide.with(this)
                    .load(photoUrl)
                    .thumbnail(0.1f)
                    .placeholder(R.drawable.default_image_homework)
                    .error(R.drawable.default_error_image_homework)
                    .into(new GlideDrawableImageViewTarget(imagePreview) {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onResourceReady(GlideDrawable resource,
                                      GlideAnimation<? super GlideDrawable> animation) {
                            super.onResourceReady(resource, animation);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        }
    }

    private void showSaveOptions() {
        ActionSheetDialog sheetDialog = new ActionSheetDialog(this);
        sheetDialog.setItems(new String[]{getString(R.string.save_to_phone_album)});
        sheetDialog.setListener(new ActionSheetDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                if (position != 0) {
                    requestStoragePermission();// 保存
                }
            }
        });
        sheetDialog.show();
    }

    /**
     * The annotation's code matches the 125 passed to requestPermissions below, so EasyPermissions
     * calls this method again once the permissions are granted, and that call goes on to save.
     */
    @AfterPermissionGranted(125)
    private void requestStoragePermission() {
        // Both read and write external storage are needed; if either is missing, the permission
        // request is shown with the rationale string.
        String[] needPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, needPermissions)) {
            saveImageToAlbum();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_storage), 125, needPermissions);
        }
    }

    private void saveImageToAlbum() {
        // The dialog is shown on the main thread before the worker starts, and whichever outcome
        // runs dismisses it.
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessageRes(R.string.saving);
        loadingDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The download and the file write block, so they run off the main thread; an
                    // IOException from either lands in the catch.
                    Bitmap bitmap = UriUtils.loadBitmap(photoUrl);

                    final String fileName = UriUtils.saveBitmapToAlbum(AttendanceDetailActivity.this, bitmap);
                    // An empty file name from saveBitmapToAlbum counts as a failed save.
                    if (!TextUtils.isEmpty(fileName)) {
                        // The dialog and toast are touched only through runOnUiThread, because
                        // views belong to the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                ToastHelper.showShortToast(getString(R.string.success_save_to) + fileName);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                ToastHelper.showShortToast(R.string.save_failed);
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // In the exception path the dismiss and the toast happen only if the
                            // dialog is still showing.
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                ToastHelper.showShortToast(R.string.save_failed);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_attendance_detail;
    }

}
