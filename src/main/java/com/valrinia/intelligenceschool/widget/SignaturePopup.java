/*
 * Pop-up window holding a drawing pad for a handwritten signature. Confirm renders the drawn path
 * onto a white bitmap and writes it as a PNG file in a cache directory. On success it closes the
 * pop-up and passes the file's absolute path to the listener. Clear resets the pad, and cancel
 * just closes the pop-up.
 */
package com.valrinia.intelligenceschool.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.valrinia.intelligenceschool.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 手写签名弹窗：在画板上签名，"确定"把签名存成缓存目录下的 PNG 文件并回调文件路径，
 * "重写"清空画板，"取消"关闭。
 */
public class SignaturePopup extends PopupWindow {

    private Context context;
    private SignatureView signatureView;
    private OnSignatureListener listener;

    public SignaturePopup(Context context) {
        super(context);
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.widget_popup_signature, null);
        // The pad fills the FrameLayout reserved for it in the inflated layout.
        signatureView = new SignatureView(context);
        ((FrameLayout) contentView.findViewById(R.id.flSignaturePad)).addView(signatureView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        contentView.findViewById(R.id.tvSignatureCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentView.findViewById(R.id.tvSignatureClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureView.clear();
            }
        });
        contentView.findViewById(R.id.tvSignatureConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSignature();
            }
        });

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable with a background drawable, so a touch outside the
        // window dismisses it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnSignatureListener(OnSignatureListener listener) {
        this.listener = listener;
    }

    private void saveSignature() {
        // If nothing has been drawn, the pop-up stays open and only shows a hint.
        if (signatureView.isEmpty()) {
            ToastHelper.showShortToast("请先签名");
            return;
        }
        // Uses the external cache directory when it is available, otherwise the internal cache.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        // The timestamp gives each save its own file name, so an earlier signature file is not
        // overwritten.
        File file = new File(dir, "signature_" + System.currentTimeMillis() + ".png");
        Bitmap bitmap = signatureView.toBitmap();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100; PNG is lossless, so the value does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            ToastHelper.showShortToast("签名保存失败");
            // On a write failure the pop-up stays open and the listener is not called.
            return;
        } finally {
            // The bitmap is recycled whether or not writing succeeded; it is used only for this
            // file.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The pop-up is closed before the listener receives the path.
        dismiss();
        if (listener != null) {
            listener.onSignatureSaved(file.getAbsolutePath());
        }
    }

    public interface OnSignatureListener {
        /**
         * @param uri 签名图片的本地文件路径
         */
        void onSignatureSaved(String uri);
    }

    /**
     * 跟随手指画线的画板。
     */
    private static class SignatureView extends View {

        /**
         * All strokes collect in one path; each touch-down starts a new subpath with moveTo.
         */
        private Path path = new Path();
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Cleared only by a move event, so a single tap without dragging still counts as empty.
         */
        private boolean empty = true;

        SignatureView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // A 3 dp stroke, converted to pixels for the current screen.
            paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Stops scrolling parents from taking over the gesture in the middle of a
                    // stroke.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    path.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(event.getX(), event.getY());
                    empty = false;
                    break;
            }
            invalidate();
            // Returning true keeps the move events coming after the down event.
            return true;
        }

        boolean isEmpty() {
            return empty;
        }

        void clear() {
            path.reset();
            empty = true;
            invalidate();
        }

        Bitmap toBitmap() {
            // Each side is at least 1 px, because Bitmap.createBitmap rejects a zero size when the
            // pad has not been laid out.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The white fill gives the PNG an opaque background behind the black strokes. The
            // caller owns the returned bitmap and must recycle it.
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            return bitmap;
        }
    }
}
