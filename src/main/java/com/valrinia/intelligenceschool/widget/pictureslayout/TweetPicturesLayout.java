/*
 * Lays out post pictures as square cells. setImage drops nulls and adds one ImageView per picture,
 * loading its thumbnail with Glide, or hides the view when nothing is left. onMeasure and onLayout
 * both derive the column count and cell size from the child count and the content width through
 * getColumns and getCellSize.
 */
package com.valrinia.intelligenceschool.widget.pictureslayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格图片：一张图时占三分之二宽的方块，四张图排成两列，其余每行三张，都是正方形缩略图。
 * 没有图片时隐藏。
 */
public class TweetPicturesLayout extends ViewGroup {

    /**
     * A 4dp gap, converted to pixels once, used both between columns and between rows.
     */
    private int spacing;

    public TweetPicturesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    }

    /**
     * 数组中的 null 会被跳过。
     */
    public void setImage(PictureItem[] pictures) {
        // Each call replaces all earlier image views.
        removeAllViews();
        List<PictureItem> items = new ArrayList<>();
        if (pictures != null) {
            for (PictureItem item : pictures) {
                if (item != null) {
                    items.add(item);
                }
            }
        }
        if (items.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        for (PictureItem item : items) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView);
            Glide.with(getContext())
                    .load(item.thumbUrl)
                    .centerCrop()
                    .placeholder(R.drawable.default_image_homework)
                    .error(R.drawable.default_error_image_homework)
                    .into(imageView);
        }
    }

    /**
     * One child gives 1 column, four children give 2, and any other count gives 3.
     */
    private int getColumns() {
        int count = getChildCount();
        if (count == 1) {
            return 1;
        }
        return count == 4 ? 2 : 3;
    }

    /**
     * Several images split the width into three cells and two gaps. For example, a width of 300
     * with spacing 8 gives (300-16)/3 = 94. Four images use the same 94, so their 2x2 grid spans
     * two cells and one gap.
     */
    private int getCellSize(int contentWidth) {
        if (getChildCount() == 1) {
            return contentWidth * 2 / 3;
        }
        return (contentWidth - spacing * 2) / 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        if (count == 0) {
            setMeasuredDimension(width, 0);
            return;
        }
        // The width comes from the spec's size whatever its mode, and padding is removed before
        // sizing cells.
        int cell = getCellSize(width - getPaddingLeft() - getPaddingRight());
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        // Ceiling division: 5 images in 3 columns gives (5+2)/3 = 2 rows, so the height is 2*94 +
        // 8 plus vertical padding.
        int rows = (count + getColumns() - 1) / getColumns();
        int height = rows * cell + (rows - 1) * spacing + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int columns = getColumns();
        // The cell is recomputed from the final width, so it matches the measured cell when that
        // width equals the measured width.
        int cell = getCellSize(r - l - getPaddingLeft() - getPaddingRight());
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Index 4 with 3 columns sits in column 1, row 1, so left and top are each padding +
            // 94 + 8.
            int left = getPaddingLeft() + (i % columns) * (cell + spacing);
            int top = getPaddingTop() + (i / columns) * (cell + spacing);
            child.layout(left, top, left + cell, top + cell);
        }
    }
}
