/*
 * Shows a list of images full screen in a swipeable pager, starting at a given index, and closes
 * when an image is tapped. start packs the image list, the start position and the tapped
 * thumbnail's size into the Intent; onCreate reads them back, attaches the adapter and keeps a
 * "current/total" indicator in step with page changes. Each page is an ImageView loaded through
 * Glide, with a thumbnail request sized to the tapped thumbnail shown until the full image
 * arrives.
 */
package com.valrinia.intelligenceschool.module.friendnews.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 全屏查看图片，左右滑动切换，点击图片关闭
 */
public class ImagePagerActivity extends BaseActivity {

    private ViewPager viewPager;
    private TextView indicatorText;

    /**
     * Backs both the adapter's page count and the indicator's total.
     */
    private ArrayList<String> imageList;
    /**
     * Must be non-null, because every page reads its width and height for the thumbnail request.
     */
    private ImageSize imageSize;

    /**
     * imageList 为图片地址（网络地址或本地路径），position 为起始页，imageSize 为所点缩略图的大小
     */
    public static void start(Context context, List<String> imageList, int position, ImageSize imageSize) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        // Copied into an ArrayList because putStringArrayListExtra only accepts that type.
        intent.putStringArrayListExtra("imageList", new ArrayList<>(imageList));
        intent.putExtra("position", position);
        // Sent as a Serializable extra, which is why ImageSize implements Serializable.
        intent.putExtra("imageSize", imageSize);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        viewPager = findView(R.id.viewPager);
        indicatorText = findView(R.id.tvIndicator);

        imageList = getIntent().getStringArrayListExtra("imageList");
        imageSize = (ImageSize) getIntent().getSerializableExtra("imageSize");
        // Defaults to the first page when no position was passed.
        int position = getIntent().getIntExtra("position", 0);

        viewPager.setAdapter(new ImageAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        // The indicator is also set directly, so it is correct before any page change is reported;
        // for example position 2 of 5 shows "3/5".
        viewPager.setCurrentItem(position);
        showIndicator(position);
    }

    private void showIndicator(int position) {
        // Positions are zero-based, so the first of four images reads "1/4".
        indicatorText.setText((position + 1) + "/" + imageList.size());
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new ImageView that fills the pager and is removed again in
            // destroyItem.
            ImageView imageView = new ImageView(ImagePagerActivity.this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            String url = imageList.get(position);
            // 先显示缩略图大小的图片，原图加载完成后替换
            Glide.with(ImagePagerActivity.this)
                    .load(url)
                    .thumbnail(Glide.with(ImagePagerActivity.this).load(url).override(imageSize.width, imageSize.height))
                    .placeholder(R.drawable.default_image_homework)
                    .error(R.drawable.default_error_image_homework)
                    .into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The view is added to the container and returned as the page key, which
            // isViewFromObject then matches by identity.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * 所点缩略图的宽高
     */
    public static class ImageSize implements Serializable {
        public int width;
        public int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
