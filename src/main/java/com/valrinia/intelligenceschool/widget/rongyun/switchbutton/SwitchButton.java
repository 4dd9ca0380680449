/*
 * Draws a pill-shaped track and a round thumb entirely in onDraw from isChecked(), with the
 * background removed. The click handling that CompoundButton supplies toggles the checked state,
 * and setClickable(true) lets taps reach it.
 */
package com.valrinia.intelligenceschool.widget.rongyun.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CompoundButton;

/**
 * iOS 风格开关：点击切换选中状态，选中时绿色底、圆钮在右，未选中时灰色底、圆钮在左。
 */
public class SwitchButton extends CompoundButton {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF track = new RectF();

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setBackground(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        // resolveSize keeps the 50 x 30 dp size unless the parent's spec is exact or smaller.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float radius = height / 2;
        track.set(0, 0, getWidth(), height);
        paint.setColor(isChecked() ? 0xFF4CD964 : 0xFFDDDDDD);
        canvas.drawRoundRect(track, radius, radius, paint);
        // The thumb is inset 2 pixels from the track edge; with a height of 30 pixels, the radius
        // is 15 and the thumb radius is 13.
        float thumbRadius = radius - 2;
        // With a width of 50, a checked switch puts the thumb centre at 35, and an unchecked one
        // puts it at 15.
        float cx = isChecked() ? getWidth() - radius : radius;
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(cx, radius, thumbRadius, paint);
    }
}
