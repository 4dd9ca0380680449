// Stand-in for the Banner 1.4.x library (com.youth.banner): an image carousel inflated from layouts.
// It keeps the image list and shows the first image through the image loader; it does not page or
// auto-play. Pages are numbered from 1 as in the library, so showing the first image reports page 1
// to the page change listener.
package com.youth.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    private final ImageView imageView;
    private final List<Object> images = new ArrayList<>();
    private ImageLoader imageLoader;
    private ViewPager.OnPageChangeListener onPageChangeListener;

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** 0: no indicator, 1: circle indicator. The stand-in draws no indicator. */
    public Banner setBannerStyle(int bannerStyle) {
        return this;
    }

    /** Milliseconds each image stays; the stand-in does not auto-play. */
    public Banner setDelayTime(int delayTime) {
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> images) {
        this.images.clear();
        this.images.addAll(images);
        return this;
    }

    public Banner setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
        return this;
    }

    public Banner start() {
        showFirstImage();
        return this;
    }

    public void update(List<?> images) {
        setImages(images);
        showFirstImage();
    }

    private void showFirstImage() {
        if (images.isEmpty()) {
            imageView.setImageDrawable(null);
            return;
        }
        if (imageLoader != null) {
            imageLoader.displayImage(getContext(), images.get(0), imageView);
        }
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(1);
        }
    }
}
