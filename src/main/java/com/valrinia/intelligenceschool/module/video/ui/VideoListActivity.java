/*
 * Shows a two-column grid of one school's cameras and opens a live view for the camera tapped.
 * initData reads the school id, name and child list from the launching intent, binds the adapter
 * to videoDatas and starts the first load. Swipe-to-refresh and onRequestServerFailed both go
 * through onRefresh to requestDataFromServer, which replaces videoDatas when the reply is
 * non-empty. A tap takes the item at the same position in videoDatas and asks the server whether
 * that camera may be viewed now. The reply either produces a toast with the viewing window or
 * starts LiveActivity with the camera's credentials and the server's timing values.
 */
package com.valrinia.intelligenceschool.module.video.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.session.GlobalConstants;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.CameraInfo_;
import com.valrinia.intelligenceschool.entity.VideoChildData;
import com.valrinia.intelligenceschool.entity.VideoData;
import com.valrinia.intelligenceschool.entity.VideoListResponse;
import com.valrinia.intelligenceschool.entity.VideoVisibleData;
import com.valrinia.intelligenceschool.entity.VideoVisibleResponse;
import com.valrinia.intelligenceschool.module.video.adapter.VideoListAdapter;
import com.valrinia.intelligenceschool.module.video.biz.VideoBiz;
import com.valrinia.intelligenceschool.module.video.live.LiveActivity;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.widget.EmptyLayout;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class VideoListActivity extends BaseBackActivity implements SwipeRefreshLayout.OnRefreshListener , VideoListAdapter.VideoListItemOnClickListener{

    private TextView tvTime;//时间
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private EmptyLayout loadingLayout;
    /**
     * Created while the activity is constructed, so posted refreshes run on the main thread's
     * looper.
     */
    private Handler handler = new Handler();

    private String schoolId;
    private String schoolName;
    /**
     * Sent by VideoSchoolListActivity.click and handed unchanged to getCameraList; null if the
     * extra is absent.
     */
    private ArrayList<VideoChildData> childList;

    private VideoListAdapter adapter;
    /**
     * Shared with the adapter; click indexes into it by adapter position, so it must hold the same
     * items in the same order as the grid.
     */
    private List<VideoData> videoDatas = new ArrayList<>();

    protected void initView() {
        tvTime = (TextView) findView(R.id.tvTime);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        loadingLayout = (EmptyLayout) findView(R.id.loadingLayout);
    }

    protected void initData() {
        schoolId = getIntent().getStringExtra("schoolId");
        schoolName = getIntent().getStringExtra("schoolName");
        // Unchecked cast of the serializable extra; the sender puts an ArrayList under this key.
        childList = (ArrayList<VideoChildData>) getIntent().getSerializableExtra("childList");
        this.tvCenter.setText(schoolName);

        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2, R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new VideoListAdapter(this,videoDatas);
        adapter.setVideoItemOnClickListener(this);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(this);

        // Initial load uses the same path as a manual pull-to-refresh.
        onRefresh();
    }

    @Override
    public void click(View v, final int position) {
        final VideoData videoData = videoDatas.get(position);

        // When the session is not initialized a tap does nothing, and no dialog is shown.
        if(UserSession.getInstance().isInitialized()){
            final LoadingDialog loadingDialog = new LoadingDialog(this);
            loadingDialog.show();

            new VideoBiz().checkIsVisible(videoData.id, new ApiCallback() {
                @Override
                public void onSuccess(Object data) {
                    VideoVisibleData visibleData = ((VideoVisibleResponse)data).data;

                    // The dialog is closed before any branch runs, so it cannot stay open whatever
                    // the reply holds.
                    if(loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }

                    // A reply without data ends silently, with no toast and no navigation.
                    if(visibleData == null){
                        return;
                    }

                    // Only "0" and "1" are handled; any other value does nothing. For "0" with
                    // viewStart "08:00" and viewEnd "17:00" the toast reads "该摄像头开放的时间为:
                    // 08:00-17:00"; if either bound is empty, the generic busy message is shown
                    // instead.
                    if("0".equals(visibleData.isVisible)){
                        if(!TextUtils.isEmpty(visibleData.viewStart) && !TextUtils.isEmpty(visibleData.viewEnd)){
                            ToastHelper.showShortToast("该摄像头开放的时间为: " + visibleData.viewStart + "-" + visibleData.viewEnd);
                        }else{
                            ToastHelper.showShortToast("网络繁忙，请稍后再试");
                        }
                    }else if("1".equals(visibleData.isVisible)){
                        //初始化CameraInfo
                        CameraInfo_ cameraInfo = new CameraInfo_(videoData.playUserName, videoData.playPassword, videoData.cameraId, videoData.playUrl, videoData.position);

                        // An empty playUrl leaves the value from an earlier camera in
                        // GlobalConstants.value.
                        if(!TextUtils.isEmpty(videoData.playUrl)){
                            GlobalConstants.value = videoData.playUrl;
                        }

                        // LiveActivity gets the camera info under "CAMERAINFO", the server's
                        // viewing end, series time and heartbeat gap, and the ids of the camera,
                        // its server and the school.
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("CAMERAINFO", cameraInfo);
                        intent.putExtras(bundle);
                        intent.putExtra("viewEnd", visibleData.viewEnd);
                        intent.putExtra("viewSeriesTime", visibleData.viewSeriesTime);
                        intent.putExtra("serverId",videoData.serverId);
                        intent.putExtra("cameraId", videoData.cameraId);
                        intent.putExtra("schoolId", schoolId);
                        intent.putExtra("heartbeatGap",visibleData.heartbeatGap);

                        intent.setClass(VideoListActivity.this, LiveActivity.class);
                        startActivity(intent);
                    }
                }

                @Override
                public void onError(Integer errorCode, String message) {
                    if(loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }

                    // The server's message is shown as is, with no fallback text for a null
                    // message.
                    ToastHelper.showShortToast(message);
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Posting rather than calling directly means the request starts only after the current
        // main-thread message, such as initData, has finished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                requestDataFromServer();
            }
        });
    }

    private void requestDataFromServer(){
        // While the session is not initialized no request is made, and the refresh spinner is not
        // stopped here.
        if(UserSession.getInstance().isInitialized()){
            new VideoBiz().getCameraList(schoolId,childList, new ApiCallback() {
                @Override
                public void onSuccess(Object data) {
                    List<VideoData> videoDataList = ((VideoListResponse)data).data;

                    refreshLayout.setRefreshing(false);

                    // A null or empty result keeps the previous items in videoDatas and in the
                    // adapter, so the old grid stays while loadingLayout switches to type 3.
                    if(videoDataList != null && videoDataList.size() > 0){
                        videoDatas.clear();
                        videoDatas.addAll(videoDataList);
                        // The adapter gets the server's list and videoDatas gets the same elements
                        // in the same order, which keeps click positions aligned.
                        adapter.setData(videoDataList);
                        loadingLayout.setErrorType(4);
                        errorLayout.setErrorType(4);
                    }else {
                        loadingLayout.setErrorType(3);
                        errorLayout.setErrorType(4);
                    }
                }

                @Override
                public void onError(Integer errorCode, String message) {
                    ToastHelper.showShortToast(message);
                    // On failure videoDatas and the grid keep their previous contents; only the
                    // inherited error layout changes.
                    errorLayout.setErrorType(1);
                    if(refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);

                }
            });
        }
    }

    @Override
    protected void onRequestServerFailed() {
        // A retry repeats the full refresh with the same school id and child list.
        onRefresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_videolist;
    }

}
