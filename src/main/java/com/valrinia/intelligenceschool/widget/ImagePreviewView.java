/*
 * ImageView that pinch-zooms between 1x and 4x and, while zoomed, pans with a drag. Both gesture
 * detectors are fed every touch event and update one shared matrix. Back at 1x, the view returns
 * to the scale type it had after inflation.
 */
package com.valrinia.intelligenceschool.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放（1 到 4 倍）的图片预览，放大后可拖动；缩回原大小时恢复原来的显示方式。
 */
public class ImagePreviewView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private Matrix zoomMatrix = new Matrix();
    /**
     * Current zoom relative to the unzoomed picture. A value of 1 means the original scale type is
     * in effect.
     */
    private float scale = 1f;
    private ScaleType originalScaleType;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ImagePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        originalScaleType = getScaleType();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the product to the 1x–4x range. For example, scale 2 with a factor of 3
                // gives min(4, 6) = 4.
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                if (newScale == 1f) {
                    scale = 1f;
                    setScaleType(originalScaleType);
                    return true;
                }
                // On the first zoom step, the matrix starts from the image matrix that the
                // original scale type produced, so the picture does not jump.
                if (scale == 1f) {
                    zoomMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // Only the change is applied to the matrix: in the example, 4 / 2 = 2.
                float factor = newScale / scale;
                scale = newScale;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(zoomMatrix);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    // Scroll distances are the previous position minus the current one, hence the
                    // negation so the image follows the finger.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    setImageMatrix(zoomMatrix);
                }
                return scale > 1f;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Touches are consumed while zoomed or while scaling; at 1x, other gestures go to
        // ImageView.
        if (scale > 1f || scaleDetector.isInProgress()) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
