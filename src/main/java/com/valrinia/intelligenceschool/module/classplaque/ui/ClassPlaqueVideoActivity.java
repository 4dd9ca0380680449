/*
 * Shows the class's plaque video, which is the first resource of type "2" loaded for the class, or
 * shows a no-video layout when the list is empty. The right title button opens
 * ClassPlaqueUploadVideoActivity and passes the shown resource's id when there is one. loadVideo
 * runs at start, on this hook's server-failure retry and when the upload-complete broadcast from
 * the upload screen arrives, so a saved upload refreshes this screen.
 */
package com.valrinia.intelligenceschool.module.classplaque.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.classplaque.ClassResourceData;
import com.valrinia.intelligenceschool.entity.classplaque.ClassResourceListResponse;
import com.valrinia.intelligenceschool.entity.classplaque.HeadTeacherData;
import com.valrinia.intelligenceschool.module.classplaque.api.ClassPlaqueApi;
import com.valrinia.intelligenceschool.net.ApiCallback;

import java.util.List;

public class ClassPlaqueVideoActivity extends BaseBackActivity implements View.OnClickListener {

    private RelativeLayout videoLayout, noVideoLayout;
    private ImageView thumbView;
    private TextView introView;

    private String classId;

    /**
     * Id of the resource on show; it is null when the class has none, and then the upload screen
     * is opened without an "id" extra.
     */
    private String videoId;

    private ReloadReceiver reloadReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_class_plaque_video;
    }

    @Override
    protected void initView() {
        videoLayout = (RelativeLayout) findView(R.id.rlVideo);
        noVideoLayout = (RelativeLayout) findView(R.id.rlNoVideo);
        thumbView = (ImageView) findView(R.id.ivImage);
        introView = (TextView) findView(R.id.tvVideoName);
    }

    @Override
    protected void initData() {
        tvCenter.setText("班牌视频");

        HeadTeacherData data = UserSession.getInstance().getHeadTeacherData();
        if (data != null) {
            classId = data.classId;
        }

        ivRight.setVisibility(View.INVISIBLE);
        // The upload button stays hidden until loadVideo succeeds and is hidden again when loading
        // fails.
        tvRight.setVisibility(View.INVISIBLE);
        tvRight.setText("上传");
        tvRight.setOnClickListener(this);

        loadVideo();

        reloadReceiver = new ReloadReceiver();
        IntentFilter filter = new IntentFilter("action_class_video_upload_complete");
        registerReceiver(reloadReceiver, filter, "com.eleeda.define.permission.broadcast.receiver", null);
    }

    /**
     * Nothing is requested when the session is not initialized, and the screen keeps its current
     * state.
     */
    private void loadVideo() {
        if (UserSession.getInstance().isInitialized()) {
            ClassPlaqueApi api = new ClassPlaqueApi();
            api.loadClassResources(classId, "2", new ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    ClassResourceListResponse data = (ClassResourceListResponse) response;
                    List<ClassResourceData> list = data.data;
                    tvRight.setVisibility(View.VISIBLE);
                    if (list != null && list.size() > 0) {
                        // Only the first resource is shown; any further entries in the list are
                        // ignored.
                        ClassResourceData classResource = list.get(0);

                        videoId = classResource.id;

                        // The same default image shows while the thumbnail loads and when it
                        // cannot be loaded.
                        Glide.with(ClassPlaqueVideoActivity.this)
                                .load(classResource.thumbUrl)
                                .placeholder(R.drawable.default_image_homework)
                                .error(R.drawable.default_image_homework)
                                .into(thumbView);
                        introView.setText(classResource.introduction);

                        videoLayout.setVisibility(View.VISIBLE);
                        noVideoLayout.setVisibility(View.GONE);
                    } else {
                        // Cleared so that a refresh after the video is gone stops passing the old
                        // id to the upload screen.
                        videoId = null;
                        introView.setText("暂无视频");
                        videoLayout.setVisibility(View.GONE);
                        noVideoLayout.setVisibility(View.VISIBLE);
                    }
                    errorLayout.setErrorType(4);
                }

                @Override
                public void onError(Integer code, String msg) {
                    // On error the upload button is hidden, so the user cannot open the upload
                    // screen with a stale videoId.
                    errorLayout.setErrorType(1);
                    tvRight.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvRight:
                Intent intent = new Intent(ClassPlaqueVideoActivity.this, ClassPlaqueUploadVideoActivity.class);
                if (!TextUtils.isEmpty(videoId)) {
                    intent.putExtra("id", videoId);
                }
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRequestServerFailed() {
        // Retries the same fetch whenever this server-failure hook is invoked.
        loadVideo();
    }

    /**
     * Registered with the same permission the upload screen uses when it broadcasts, and it
     * refetches the video each time a save succeeds.
     */
    class ReloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadVideo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering balances the registerReceiver call in initData.
        if (reloadReceiver != null) {
            unregisterReceiver(reloadReceiver);
        }
    }
}
