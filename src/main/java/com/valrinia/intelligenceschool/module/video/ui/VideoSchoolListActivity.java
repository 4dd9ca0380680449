/*
 * Lists the schools that have cameras and opens VideoListActivity for the one chosen. initData
 * sets up a vertical list and requests the schools while the session is initialized. A non-empty
 * reply replaces schoolInfoDatas and installs a fresh adapter over it; empty or failed replies
 * only change the inherited error layout. A tap reads the school at that position and passes its
 * id, name and child list under the keys VideoListActivity reads back.
 */
package com.valrinia.intelligenceschool.module.video.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.VideoChildData;
import com.valrinia.intelligenceschool.entity.VideoSchoolInfoData;
import com.valrinia.intelligenceschool.entity.VideoSchoolInfoListResponse;
import com.valrinia.intelligenceschool.module.video.adapter.SelectVideoSchoolAdapter;
import com.valrinia.intelligenceschool.module.video.biz.VideoBiz;
import com.valrinia.intelligenceschool.net.ApiCallback;

import java.util.ArrayList;
import java.util.List;

public class VideoSchoolListActivity extends BaseBackActivity implements SelectVideoSchoolAdapter.SelectVideoSchoolOnItemClickListener{
    private RecyclerView recyclerView;
    private SelectVideoSchoolAdapter adapter;
    /**
     * click indexes into this list by position, so it must match what the adapter shows.
     */
    private List<VideoSchoolInfoData> schoolInfoDatas = new ArrayList<>();

    protected void initView()
    {
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
    }

    protected void initData()
    {
        tvCenter.setText(R.string.select_school);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // No adapter is attached until the first successful reply, so the list stays blank until
        // then.
        requestSchoolInfoFromServer();
    }

    private void requestSchoolInfoFromServer()
    {
        if(UserSession.getInstance().isInitialized()){
            //请求数据
            new VideoBiz().getCameraSchoolList(new ApiCallback() {
                @Override
                public void onSuccess(Object data)
                {
                    VideoSchoolInfoListResponse videoSchoolInfoListResponse = (VideoSchoolInfoListResponse)data;

                    if (videoSchoolInfoListResponse.data != null && videoSchoolInfoListResponse.data.size() > 0){
                        List<VideoSchoolInfoData> videoSchoolInfoList = videoSchoolInfoListResponse.data;
                        schoolInfoDatas.clear();
                        schoolInfoDatas.addAll(videoSchoolInfoList);
                        // Each successful load builds a new adapter and registers the listener
                        // again, replacing any earlier adapter.
                        adapter = new SelectVideoSchoolAdapter(VideoSchoolListActivity.this, schoolInfoDatas);
                        adapter.setSelectVideoSchoolOnItemClickListener(VideoSchoolListActivity.this);
                        recyclerView.setAdapter(adapter);
                        adapter.setData(schoolInfoDatas);

                        errorLayout.setErrorType(4);
                    }else{
                        // For a null or empty reply, earlier entries in schoolInfoDatas are kept
                        // and the layout switches to type 3.
                        errorLayout.setErrorType(3);
                    }
                }

                @Override
                public void onError(Integer errorCode, String message) {
                    // A failure leaves the list unchanged and switches the layout to type 1.
                    errorLayout.setErrorType(1);
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friendnews_select_class;
    }

    @Override
    public void click(View v, int position)
    {
        // A new list is always sent, so a school whose list is null yields an empty child list
        // rather than a null extra.
        ArrayList<VideoChildData> childList = new ArrayList<>();
        if(schoolInfoDatas.get(position).list != null)
        {
            childList.addAll(schoolInfoDatas.get(position).list);
        }
        Intent intent = new Intent(this, VideoListActivity.class);
        intent.putExtra("schoolId", schoolInfoDatas.get(position).schoolId);
        intent.putExtra("schoolName", schoolInfoDatas.get(position).schoolName);
        intent.putExtra("childList", childList);
        startActivity(intent);
    }


    @Override
    protected void onRequestServerFailed() {
        // A retry repeats the same school-list request.
        requestSchoolInfoFromServer();
    }

}
