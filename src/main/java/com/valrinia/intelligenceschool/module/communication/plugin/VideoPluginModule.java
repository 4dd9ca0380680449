/*
 * Chat input plugin that sends a video as a Rong file message. onClick saves the context,
 * conversation type and target id from the extension, then shows a chooser; the local-video item
 * checks storage permission and opens a picker with request code 56. requestCameraPermission
 * starts VideoRecorderActivity with request code 57. onActivityResult turns either result into a
 * file path, rejects files over 50 MB and sends a FileMessage to the saved target, deleting a
 * recorded file once the send succeeds. getInstance shares one instance, so its fields hold the
 * state of the last click.
 */
package com.valrinia.intelligenceschool.module.communication.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.app.EleedaApplication;
import com.valrinia.intelligenceschool.module.classplaque.ui.VideoRecorderActivity;
import com.valrinia.intelligenceschool.util.MediaUtils;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.dialog.ActionSheetDialog;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

import java.io.File;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 功能说明：拍摄插件模块
 */
public class VideoPluginModule implements IPluginModule {

    /**
     * Built once when the class loads, so the timestamp in the file name stays fixed for the life
     * of the process.
     */
    private static final String DEFAULT_RECORD_PATH = Environment.getExternalStorageDirectory()+"/"+System.currentTimeMillis()+".mp4";
    private String selectedVideoPath = null;
    private RongExtension extension;
    private Context context;
    private Conversation.ConversationType conversationType;
    private String targetId;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile VideoPluginModule instance;

    public static VideoPluginModule getInstance(){
        if(instance == null){
            synchronized (VideoPluginModule.class) {
                if (instance == null) {
                    instance = new VideoPluginModule();
                }
            }
        }
        return  instance;
    }

    /**
     * Public, so separate instances can still be created outside getInstance.
     */
    public VideoPluginModule() {}

    /**
     * 选择视频的图标
     * @param context
     * @return
     */
    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.rc_video_plugin_icon);
    }

    /**
     * 选择视频的标题
     * @param context
     * @return
     */
    @Override
    public String obtainTitle(Context context) {
        // Uses the application context, so the context argument plays no part in the title.
        return EleedaApplication.getAppContext().getString(R.string.send_video);
    }

    @Override
    public void onClick(Fragment currentFragment, final RongExtension extension) {
        // Kept in fields because onActivityResult runs later without access to the extension's
        // conversation details.
        context = extension.getContext();
        conversationType = extension.getConversationType();
        targetId = extension.getTargetId();
        showSourceChooser(extension);
    }

    private void showSourceChooser(final RongExtension extension){
        ActionSheetDialog dialog = new ActionSheetDialog(context);
        dialog.setItems(new String[]{"拍摄视频","从本地视频选取"});
        dialog.setListener(new ActionSheetDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                switch (position){
                    case 0:
                        break;
                    case 1:
                        // Position 1 is the second item, picking a stored video; the extension is
                        // saved for startActivityForPluginResult after the permission step.
                        VideoPluginModule.this.extension = extension;
                        requestStoragePermission();
                        break;
                    case 2:
                        VideoPluginModule.this.extension = extension;
                        requestCameraPermission();
                        break;
                }
            }
        });
        dialog.show();
    }

    //上传录制视频的权限
    @AfterPermissionGranted(128)
    private void requestCameraPermission()  {
        // EasyPermissions reruns this method when a grant for request code 128 reaches it, so the
        // same path starts the recorder once all four permissions are allowed.
        String[] perms = {Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if(EasyPermissions.hasPermissions(context,perms)){
            Intent intent = new Intent(context,VideoRecorderActivity.class);
            // Request code 57 marks a recorded video in onActivityResult.
            extension.startActivityForPluginResult(intent,57,this);
        }else{
            // The cast requires the extension's context to be an Activity.
            EasyPermissions.requestPermissions((Activity)context, context.getString(R.string.rationale_video_record),
                    128,perms);
        }
    }

    //上传发送视频的权限
    @AfterPermissionGranted(125)
    private void requestStoragePermission() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Uses the same rerun pattern as the camera request, keyed on request code 125.
        if (EasyPermissions.hasPermissions(context, perms)) {
            startPickVideo(extension);
        } else {
            //没有权限申请权限
            EasyPermissions.requestPermissions((Activity)context, context.getString(R.string.rationale_storage),
                    125,perms);
        }
    }

    /**
     * 从本机选取视频
     * @param extension
     */
    private void startPickVideo(RongExtension extension) {
        Intent intent;
        // 4.4 以下版本
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*");
        } else { // 4.4 及以上
            intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("video/*");
        }
        // Request code 56 marks a locally picked video in onActivityResult.
        extension.startActivityForPluginResult(intent, 56, this);
    }

    /**
     * 发送消息
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Cleared first so a cancelled or failed result can never resend the previous video.
        selectedVideoPath = null;
        if (data != null) {
            if (requestCode == 56) { // 本地选取的视频
                try {
                    if (data.getData() != null) {
                        Uri uri = data.getData();
                        // MediaUtils turns the content URI into a file path; an empty path shows
                        // an error toast and nothing is sent.
                        final String path = MediaUtils.getFilePathFromUri(context, uri);
                        if (!TextUtils.isEmpty(path)) {
                            File file = new File(path);
                            // 50 * 1024 * 1024 is 52,428,800 bytes; larger files show a toast and
                            // return before sending. A missing file has length 0 and passes this
                            // check.
                            if (file.length() > 50 * 1024 * 1024) {
                                ToastHelper.showShortToast("视频最大不能超过50M");
                                return;
                            }
                            selectedVideoPath = file.getAbsolutePath();
                        }else{
                            ToastHelper.showShortToast("视频获取失败,文件路径为空!");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHelper.showShortToast("视频获取失败!");
                }
            }else if(requestCode == 57){//录制视频返回的
                // The recorder returns the file path in the "path" extra; an empty path sends
                // nothing.
                String path = data.getStringExtra("path");
                if(!TextUtils.isEmpty(path)){
                    File file = new File(path);
                    if(file.length()>50*1024*1024){
                        ToastHelper.showShortToast("视频最大不能超过50M");
                        return;
                    }
                    selectedVideoPath = path;
                }
            }

            if(!TextUtils.isEmpty(selectedVideoPath)) {
                final File videoFile = new File(selectedVideoPath);
                Message msg = new Message();
                // The video goes out as a generic file message tagged "mp4".
                FileMessage content = FileMessage.obtain(Uri.fromFile(videoFile));
                content.setType("mp4");
                msg.setContent(content);
                msg.setConversationType(conversationType);
                msg.setObjectName("RC:FileMsg");
                msg.setSenderUserId(RongIM.getInstance().getCurrentUserId());
                msg.setTargetId(targetId);

                // 如果已经是网络地址，就不需要上传
                if ("RC:FileMsg".equals(msg.getObjectName())) {
                    Uri uri = content.getMediaUrl();
                    if (uri != null && uri.toString().startsWith("http")) {
                        return;
                    }
                }
                // Only onSuccess acts; progress, cancel, attach and error callbacks do nothing.
                RongIM.getInstance().sendMediaMessage(msg, null, null, new IRongCallback.ISendMediaMessageCallback() {
                    @Override
                    public void onProgress(Message message, int i) {
                    }

                    @Override
                    public void onCanceled(Message message) {
                    }

                    @Override
                    public void onAttached(Message message) {
                    }

                    @Override
                    public void onSuccess(Message message) {
                        if(requestCode == 57){//删除录制视频的文件
                            // Only recorded files are deleted; a picked video stays where it was
                            // on the device.
                            if(videoFile.exists()){
                                videoFile.delete();
                            }
                        }
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    }
                });
            }
        }
    }
}
