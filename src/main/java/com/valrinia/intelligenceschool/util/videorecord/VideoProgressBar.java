/*
 * A circular View whose arc grows with recorded seconds, starting from the top. setProgress shows
 * and advances the arc and fires the end listener once the limit is reached, while setCancel(true)
 * hides the arc and clears the progress.
 */
package com.valrinia.intelligenceschool.util.videorecord;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录制按钮外圈的环形进度条，进度单位为秒，到MAX_PROGRESS秒时回调ProgressEndListener
 */
public class VideoProgressBar extends View
{
    /**
     * 最长录制时间（秒）
     */
    public static final int MAX_PROGRESS = 10;

    /**
     * Stroke-only paint, 8 raw pixels wide rather than dp.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF oval = new RectF();

    private int progress;

    /**
     * 取消状态下不画进度
     */
    private boolean cancel = true;

    private ProgressEndListener onProgressEndListener;

    public VideoProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setColor(Color.parseColor("#63B225"));
    }

    public void setProgress(int progress)
    {
        this.progress = progress;
        // Setting progress also leaves the cancelled state, so no separate setCancel(false) call
        // is needed.
        this.cancel = false;
        invalidate();
        // This check runs on every call, so each value at or above the limit fires the listener
        // again.
        if (progress >= MAX_PROGRESS && onProgressEndListener != null) {
            onProgressEndListener.onProgressEnd();
        }
    }

    /**
     * true：停止显示进度（录制结束或取消）
     */
    public void setCancel(boolean cancel)
    {
        this.cancel = cancel;
        if (cancel) {
            progress = 0;
        }
        invalidate();
    }

    public void setOnProgressEndListener(ProgressEndListener listener)
    {
        this.onProgressEndListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Nothing is drawn while cancelled or at zero progress.
        if (cancel || progress <= 0) {
            return;
        }
        float half = paint.getStrokeWidth() / 2;
        // Insetting by half the stroke width keeps the ring inside the view bounds instead of
        // clipped at the edges.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        // Starts at -90 degrees (12 o'clock) and sweeps clockwise; progress 4 of 10 gives 144
        // degrees, and values above 10 are capped at a full circle.
        canvas.drawArc(oval, -90, 360f * Math.min(progress, MAX_PROGRESS) / MAX_PROGRESS, false, paint);
    }

    /**
     * 进度走完的回调
     */
    public interface ProgressEndListener
    {
        void onProgressEnd();
    }
}
