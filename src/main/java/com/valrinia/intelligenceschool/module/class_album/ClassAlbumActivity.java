/*
 * Shows the class album as a vertical list of day groups and offers an edit icon that opens the
 * upload screen. initView looks up the refresh layout and list and sets up the right header slot.
 * initData then configures those views, loads the day groups from DataUtils.getPhotoDatas() and
 * hands them to PhotoDayAdapter, which draws one row per day with its own photo grid. initData
 * uses the views that initView found, so it must run after initView.
 */
package com.valrinia.intelligenceschool.module.class_album;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.classalbum.DataUtils;
import com.valrinia.intelligenceschool.entity.classalbum.DayPhoto;
import com.valrinia.intelligenceschool.module.class_album.adapter.PhotoDayAdapter;

import java.util.List;

/**
 * 班级相册模块的活动界面
 */

public class ClassAlbumActivity extends BaseBackActivity implements View.OnClickListener{

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    @Override
    protected void initView() {
        // The right header slot shows the edit drawable as an image, and its text variant is
        // hidden so the two never appear together.
        ivRight.setVisibility(View.VISIBLE);
        tvRight.setVisibility(View.GONE);
        ivRight.setImageResource(R.drawable.friendnews_edit);
        swipeRefreshLayout=(SwipeRefreshLayout) findView(R.id.refreshLayout);
        recyclerView=(RecyclerView) findView(R.id.recyclerView);
    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.class_ablum);
        errorLayout.setErrorType(4);
        //设置颜色主题
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_blue_bright);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(ClassAlbumActivity.this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The day list is read once, synchronously, during setup, and the adapter keeps this same
        // list reference rather than a copy.
        final List<DayPhoto> photoDatas=DataUtils.getPhotoDatas();
        PhotoDayAdapter photoDayAdapter=new PhotoDayAdapter(photoDatas);
        recyclerView.setAdapter(photoDayAdapter);

        // The activity is the click listener, and onClick filters by view id, so only the header
        // icon leads to navigation.
        ivRight.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // A tap on the edit icon opens ClassAlbumUploadActivity on top of this screen.
        if (v.getId()==R.id.ivRight){
            startActivity(new Intent(ClassAlbumActivity.this,ClassAlbumUploadActivity.class));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.class_album_activity;
    }
}
