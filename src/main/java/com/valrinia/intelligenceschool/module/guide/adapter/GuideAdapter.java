/*
 * Pager adapter that shows one full-size ImageView per drawable id, with the array's order giving
 * the page order.
 */
package com.valrinia.intelligenceschool.module.guide.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 功能：引导页 Adapter
 */

public class GuideAdapter extends PagerAdapter {
    private int[] images;

    public GuideAdapter(int images[]){

        this.images = images;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Valid because instantiateItem returns the page view itself as the key object.
        return view==object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ImageView img = new ImageView(container.getContext());
        // Set as the background, so the image stretches to fill the view.
        img.setBackgroundResource(images[position]);
        container.addView(img);

        return img;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pairs with instantiateItem, removing the same view that was added.
        container.removeView((View)object);
    }
}
