/*
 * Lets the user choose a video from the gallery or receive one from a recorder broadcast, then
 * shows its thumbnail and uploads the video as a class resource. onActivityResult and
 * VideoRecordReceiver fill the selection state (videoPath, thumbPath, hasThumb), and the delete
 * icon clears it. On submit, submitVideo checks the name and path, confirmUpload asks the user,
 * and uploadVideo starts the video upload plus, when a thumbnail was saved, a thumbnail upload.
 * The two upload callbacks share firstUploadDone, so the second to report calls saveResource. On
 * success saveResource broadcasts completion and closes the screen, while a progress popup dims
 * the window during the upload.
 */
package com.valrinia.intelligenceschool.module.classplaque.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.classplaque.ClassResourceData;
import com.valrinia.intelligenceschool.entity.classplaque.HeadTeacherData;
import com.valrinia.intelligenceschool.module.classplaque.api.ClassPlaqueApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.FileUploader;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.net.FileUploader2;
import com.valrinia.intelligenceschool.util.PathUtil;
import com.valrinia.intelligenceschool.util.MediaUtils;
import com.valrinia.intelligenceschool.util.VideoUtils;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.UploadProgressPopup;
import com.valrinia.intelligenceschool.widget.dialog.ActionSheetDialog;
import com.valrinia.intelligenceschool.widget.dialog.CustomDialog;
import com.valrinia.intelligenceschool.widget.dialog.DialogHelper;
import com.valrinia.intelligenceschool.log.Logger;

import java.io.File;
import java.util.ArrayList;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class ClassPlaqueUploadVideoActivity extends BaseBackActivity implements View.OnClickListener {

    private LinearLayout uploadLayout;
    private RelativeLayout addVideoLayout;
    private ImageView deleteIconView,thumbView;
    private TextView videoNameView;
    private ImageView deleteView;

    /**
     * Local path of the chosen video, or null or empty when none is chosen; submitVideo refuses to
     * upload in that case.
     */
    private String videoPath;
    /**
     * Counts finished uploads for a pair that runs at the same time: the video and the thumbnail.
     * The first to finish only flips this flag, and the second calls saveResource, so the save
     * happens once. Each upload and the delete icon reset it.
     */
    private boolean firstUploadDone = false;
    /**
     * Remote URL of the video, stored by the video upload callback and passed to saveResource by
     * whichever callback finishes second.
     */
    private String videoUrl;
    /**
     * Remote URL of the thumbnail; saveResource sends it as is, or sends an empty string when it
     * is empty or null.
     */
    private String thumbUrl;
    private String videoTitle;
    private String classId;

    /**
     * Taken from the intent's "id" extra; when present it is set on the saved record, otherwise
     * the record is sent without an id.
     */
    private String resourceId;

    private UploadProgressPopup progressPopup;
    /**
     * Turned on only when a thumbnail bitmap was saved to a non-empty thumbPath, and it decides in
     * uploadVideo whether a second upload runs.
     */
    private boolean hasThumb = false;
    private String thumbPath;

    /**
     * Registered in initData and unregistered in onDestroy; it receives the path of a video made
     * by the recorder screen.
     */
    private VideoRecordReceiver videoReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_class_plaque_upload_video;
    }

    @Override
    protected void initView() {
        deleteView = (ImageView) findView(R.id.ivDelete);
        addVideoLayout = (RelativeLayout) findView(R.id.rlAddVideo);
        thumbView = (ImageView) findView(R.id.ivThumb);
        uploadLayout = (LinearLayout) findView(R.id.llUpload);
        videoNameView = (TextView) findView(R.id.tvVideoName);
        deleteIconView = (ImageView) findView(R.id.ivDeleteIcon);
    }

    @Override
    protected void initData() {
        tvCenter.setText("班牌视频编辑");
        errorLayout.setErrorType(4);
        // Null when the intent has no "id" extra, which leaves data.id unset in saveResource.
        resourceId = getIntent().getStringExtra("id");

        // classId stays null when the session holds no head teacher data, and saveResource then
        // sends a null classId.
        HeadTeacherData data = UserSession.getInstance().getHeadTeacherData();
        if (data != null) {
            classId = data.classId;
        }

        ivRight.setVisibility(View.INVISIBLE);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("上传");
        tvRight.setOnClickListener(this);

        addVideoLayout.setOnClickListener(this);
        deleteIconView.setOnClickListener(this);

        // Clears only the typed video name; the chosen video and thumbnail are kept.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoNameView.setText("");
            }
        });

        // The back arrow always asks for confirmation, whether or not anything was changed.
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmExit();
            }
        });

        // Passing a broadcast permission means Android delivers this action only from senders that
        // hold that permission.
        videoReceiver = new VideoRecordReceiver();
        IntentFilter filter = new IntentFilter("action_class_video_recorder_complete");
        registerReceiver(videoReceiver, filter, "com.eleeda.define.permission.broadcast.receiver", null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlAddVideo:
                chooseVideoSource();
                break;
            case R.id.tvRight:
                submitVideo();
                break;
            // Resets every piece of selection and upload state, so submitVideo rejects the next
            // submit until a new video is chosen.
            case R.id.ivDeleteIcon:

                deleteIconView.setVisibility(View.GONE);

                firstUploadDone = false;
                hasThumb = false;
                thumbPath = "";
                thumbUrl = "";
                videoUrl = "";
                videoPath = "";

                uploadLayout.setVisibility(View.VISIBLE);
                thumbView.setVisibility(View.GONE);

                // Re-attaches the add-video click, which was removed when a video was selected.
                addVideoLayout.setOnClickListener(this);
                break;
        }
    }

    /**
     * The name is checked before the path, and the title is kept in videoTitle so saveResource can
     * send it as the introduction.
     */
    private void submitVideo() {
        videoTitle = videoNameView.getText().toString();
        if (TextUtils.isEmpty(videoTitle)) {
            ToastHelper.showShortToast("请先输入视频名称");
            return;
        }

        if (TextUtils.isEmpty(videoPath)) {
            ToastHelper.showShortToast("请先选择一个视频");
            return;
        }
        confirmUpload(videoPath);
    }

    /**
     * Choosing the second item (index 1) goes through the storage permission check and then opens
     * the gallery picker.
     */
    private void chooseVideoSource() {
        ActionSheetDialog dialog = new ActionSheetDialog(this);
        dialog.setItems(new String[]{"拍摄视频", "从本地视频选取"});
        dialog.setListener(new ActionSheetDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int index) {
                switch (index) {
                    case 0:
                        break;
                    case 1:
                        requestStoragePermission();
                        break;
                    case 2:
                        requestCameraPermission();
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * EasyPermissions calls this method again once every permission of request 128 is granted, so
     * the grant leads straight to the recorder; the recorded path comes back through
     * VideoRecordReceiver, not onActivityResult.
     */
    @AfterPermissionGranted(128)
    private void requestCameraPermission() {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, permissions)) {
            Intent intent = new Intent(this, VideoRecorderActivity.class);
            startActivity(intent);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_video_record),
                    128, permissions);
        }
    }

    /**
     * EasyPermissions calls this method again after request 125 is fully granted, and the gallery
     * then opens without a second tap.
     */
    @AfterPermissionGranted(125)
    private void requestStoragePermission() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, permissions)) {
            pickVideoFromGallery();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_storage),
                    125, permissions);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 11 is the one pickVideoFromGallery uses; any exception in this block, such
        // as from resolving the URI to a path, becomes a failure toast.
        if (requestCode == 11) {
            try {
                String path = null;
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    String v_path = MediaUtils.getFilePathFromUri(this, uri);
                    File file = new File(v_path);
                    // 52428800 bytes is 50 × 1024 × 1024, matching the 50M limit in the toast;
                    // returning here keeps any earlier selection.
                    if (file.length() > 52428800) {
                        ToastHelper.showShortToast("视频最大不能超过50M");
                        return;
                    }

                    path = v_path;

                    // A thumbnail is made and saved under the external storage root as test.jpg,
                    // and only a non-null bitmap saved to a non-empty path turns hasThumb on.
                    Bitmap bitmap = VideoUtils.getVideoThumbnail(this, getContentResolver(), path);
                    if (bitmap != null) {
                        thumbView.setImageBitmap(bitmap);
                        String dir = Environment.getExternalStorageDirectory().getPath();
                        thumbPath = MediaUtils.saveBitmap(bitmap, dir + "/test.jpg");
                        if (!TextUtils.isEmpty(thumbPath)) {
                            hasThumb = true;
                        }
                    }
                    thumbView.setVisibility(View.VISIBLE);
                    uploadLayout.setVisibility(View.INVISIBLE);
                }

                // Runs for any result code, so a cancelled pick leaves path null and clears an
                // earlier videoPath.
                videoPath = path;

                // While a video is selected, tapping the add area does nothing; the delete icon
                // restores it.
                if (!TextUtils.isEmpty(videoPath)) {
                    deleteIconView.setVisibility(View.VISIBLE);
                    addVideoLayout.setOnClickListener(null);
                }
            } catch (Exception e) {
                ToastHelper.showShortToast("视频获取失败!");
            }
        }
    }

    /**
     * The confirm button starts the upload, and exceptions thrown while starting it become a
     * failure toast; the cancel button does nothing.
     */
    private void confirmUpload(final String path) {
        CustomDialog.Builder builder = DialogHelper.createWithMessageAndButtons(this, "您确定上传此视频吗?", getString(R.string.text_confirm), getString(R.string.text_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    uploadVideo(path);
                } catch (Exception e) {
                    ToastHelper.showShortToast("视频上传失败");
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.setTitle("确认上传");
        builder.create().show();
    }

    private void uploadVideo(String path) {
        // Reset so that the first callback to report from this attempt only records its result and
        // the second one saves.
        firstUploadDone = false;
        final FileUploader uploader = new FileUploader();
        uploader.setListener(new FileUploader.UploadListener() {
            @Override
            public void onSuccess(String url) {
                Logger.log("============================上传成功");
                Logger.log("============================" + firstUploadDone);
                // Both branches store the URL; the else branch runs when the thumbnail callback,
                // or the no-thumbnail branch below, already flipped the flag.
                if (!firstUploadDone) {
                    videoUrl = url;
                    firstUploadDone = true;
                } else {
                    videoUrl = url;
                    saveResource(url);
                }
            }

            @Override
            public void onFailed() {
                Logger.log("============================上传失败");
                if (progressPopup != null) {
                    progressPopup.dismiss();
                }
                ToastHelper.showShortToast("保存失败");
            }

            @Override
            public void onCancelled() {
                Logger.log("============================上传取消");
            }

            @Override
            public void onProgress(String path, double percent) {
                Logger.log("===========percent : " + percent);
                // The popup is created after the uploads start, hence the null check; percent is a
                // fraction, so 0.375 becomes 37 once it is scaled and truncated.
                if (progressPopup != null) {
                    progressPopup.setProgress((int) (percent * 100));
                }
            }
        });
        uploader.uploadFile(path);

        // With a thumbnail, the record is saved in one of two orders. If the video finishes first,
        // it stores videoUrl and the thumbnail callback then saves. If the thumbnail finishes
        // first, it stores thumbUrl and the video callback then saves with its own URL.
        if (hasThumb) {
            FileUploader2 uploader2 = new FileUploader2();
            uploader2.setCallback(new FileUploader2.UploadCallback() {
                @Override
                public void onUploadSuccess(ArrayList<String> arrayList, ArrayList<String> arrayList1) {
                    // When both lists are the same size, the first entry of the second list is
                    // kept as thumbUrl, whichever upload finishes first.
                    if (arrayList.size() == arrayList1.size()) {
                        if (!firstUploadDone) {
                            firstUploadDone = true;
                            hasThumb = true;
                            thumbUrl = arrayList1.get(0);
                        } else {
                            thumbUrl = arrayList1.get(0);
                            saveResource(videoUrl);
                        }
                    } else {
                        // Sizes that differ are treated like a failure: no thumbUrl is taken, and
                        // the record is still saved with the video once both have reported.
                        if (!firstUploadDone) {
                            firstUploadDone = true;
                            hasThumb = false;
                        } else {
                            saveResource(videoUrl);
                        }
                    }
                }

                @Override
                public void onUploadFailure(ArrayList<String> arrayList, ArrayList<String> arrayList1) {
                    // A failed thumbnail still counts as finished, so the video is saved without
                    // the thumbnail; saveResource then sends whatever thumbUrl already holds.
                    if (!firstUploadDone) {
                        firstUploadDone = true;
                        hasThumb = false;
                    } else {
                        saveResource(videoUrl);
                    }
                }
            });
            // The thumbnail goes as a one-element list, so index 0 of the result list is its URL.
            ArrayList<String> list = new ArrayList<>();
            list.add(thumbPath);
            uploader2.uploadWithToken(list);
        } else {
            // Without a thumbnail this branch plays the role of the second upload right away and
            // flips the flag. The video success callback then takes its else branch and saves.
            if (!firstUploadDone) {
                firstUploadDone = true;
                hasThumb = false;
            } else {
                saveResource(videoUrl);
            }
        }

        // Cancelling restores the window brightness, cancels the video uploader only and closes
        // the popup.
        progressPopup = new UploadProgressPopup(this);
        progressPopup.setOnCancelListener(new UploadProgressPopup.OnCancelListener() {
            @Override
            public void onCancel(View view) {
                setWindowAlpha(1.0f);
                if (uploader != null) {
                    uploader.cancelUpload();
                }
                if (progressPopup != null) {
                    progressPopup.dismiss();
                }
            }
        });
        // The window is dimmed while the popup shows; the dismiss listener below brings it back to
        // full brightness however the popup closes.
        setWindowAlpha(0.5f);
        progressPopup.showAtLocation((View) findViewById(R.id.main_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        progressPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //窗口消失，亮度变为1f
                setWindowAlpha(1.0f);
            }
        });
    }

    /**
     * The parameter hides the videoPath field and holds the uploaded URL, not a local file path.
     */
    private void saveResource(String videoPath) {
        ClassResourceData data = new ClassResourceData();
        if (!TextUtils.isEmpty(resourceId)) {
            data.id = resourceId;
        }
        data.classId = classId;
        data.url = videoPath;
        // Type "2" is the same type ClassPlaqueVideoActivity asks for when it loads the class
        // video.
        data.type = "2";
        data.introduction = videoTitle;
        if (!TextUtils.isEmpty(thumbUrl)) {
            data.thumbUrl = thumbUrl;
        } else {
            data.thumbUrl = "";
        }

        // When the session is not initialized, nothing is sent and the progress popup stays open.
        if (UserSession.getInstance().isInitialized()) {
            ClassPlaqueApi api = new ClassPlaqueApi();
            api.saveClassResource(data, new ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    CommonResponse commonResponse = (CommonResponse) response;
                    // The upload-complete broadcast, sent with the same permission, makes
                    // ClassPlaqueVideoActivity reload before this screen finishes.
                    sendBroadcast(new Intent("action_class_video_upload_complete"), "com.eleeda.define.permission.broadcast.receiver");

                    setWindowAlpha(1.0f);
                    if (progressPopup != null) {
                        progressPopup.dismiss();
                    }
                    ToastHelper.showShortToast("保存成功");
                    finish();
                }

                @Override
                public void onError(Integer code, String msg) {
                    // The screen stays open with the selection intact, so the user can read the
                    // server message and submit again.
                    setWindowAlpha(1.0f);
                    if (progressPopup != null) {
                        progressPopup.dismiss();
                    }
                    ToastHelper.showShortToast(msg);
                }
            });
        }
    }


    private void pickVideoFromGallery() {
        Intent intent;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*");
        } else {//4.4以上的版本
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("video/*");
        }
        startActivityForResult(intent, 11);
    }

    //设置窗口透明度，小于1时背景变暗
    public void setWindowAlpha(float f) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = f;
        // Only the exact value 1.0f removes the dim flag, and the changed attributes take effect
        // once setAttributes applies them.
        if (f == 1.0f) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        getWindow().setAttributes(lp);
    }

    /**
     * The dialog cannot be cancelled, so only its buttons close it; confirming finishes the screen
     * without saving anything.
     */
    private void confirmExit() {
        CustomDialog.Builder builder = DialogHelper.createWithMessageAndButtons(this, "修改了信息还未保存,确认现在返回吗?", getString(R.string.text_confirm), getString(R.string.text_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.setTitle("提示");
        CustomDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering balances the registration in initData, so the receiver does not outlive
        // the activity.
        if (videoReceiver != null) {
            unregisterReceiver(videoReceiver);
        }
    }

    /**
     * Handles a recorded video the way onActivityResult handles a picked one, with the same 50M
     * limit and thumbnail steps. It ignores an empty path, and it sets videoPath last, only once
     * the checks pass. A receiver registered without a handler runs on the main thread, so the
     * view updates here are allowed.
     */
    class VideoRecordReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String path = intent.getStringExtra("path");
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.length() > 52428800) {
                    ToastHelper.showShortToast("视频最大不能超过50M");
                    return;
                }

                Bitmap bitmap = VideoUtils.getVideoThumbnail(ClassPlaqueUploadVideoActivity.this, getContentResolver(), path);
                if (bitmap != null) {
                    thumbView.setImageBitmap(bitmap);
                    String dir = Environment.getExternalStorageDirectory().getPath();
                    thumbPath = MediaUtils.saveBitmap(bitmap, dir + "/test.jpg");
                    if (!TextUtils.isEmpty(thumbPath)) {
                        hasThumb = true;
                    }
                }
                thumbView.setVisibility(View.VISIBLE);
                uploadLayout.setVisibility(View.INVISIBLE);
                deleteIconView.setVisibility(View.VISIBLE);
                addVideoLayout.setOnClickListener(null);
                videoPath = path;
            }
        }
    }
}
