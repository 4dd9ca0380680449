/*
 * Shows one avatar image full screen in a zoomable PhotoView and closes on a tap. The image
 * address comes from the "avaterUrl" intent extra. Glide loads it into the view and shows the
 * default avatar while loading and when loading fails.
 */
package com.valrinia.intelligenceschool;

import android.view.View;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.base.BaseContentActivity;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 全屏查看头像，可缩放，点击关闭
 */
public class AvaterShowerActivity extends BaseContentActivity {

    private PhotoView avaterView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_avater_shower;
    }

    @Override
    protected void initView() {
        avaterView = findView(R.id.pvAvater);
    }

    @Override
    protected void initData() {
        Glide.with(this).load(getIntent().getStringExtra("avaterUrl"))
                .placeholder(R.drawable.default_avater).error(R.drawable.default_avater).into(avaterView);
        // A single tap anywhere on the image finishes the activity and returns to the screen below
        // it.
        avaterView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
            }
        });
    }
}
