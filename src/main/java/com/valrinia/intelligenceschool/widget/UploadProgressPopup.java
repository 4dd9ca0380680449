/*
 * Full-width pop-up that shows upload progress as a bar and a percentage, and reports taps on its
 * cancel control to a listener. The caller pushes values through setProgress while the upload
 * runs.
 */
package com.valrinia.intelligenceschool.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;

/**
 * 上传进度弹窗：进度条、百分比和"取消上传"按钮；点击外部不会关闭。
 */
public class UploadProgressPopup extends PopupWindow {

    private ProgressBar progressBar;
    private TextView progressText;
    private OnCancelListener listener;

    public UploadProgressPopup(Context context) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.widget_popup_upload_progress, null);
        progressBar = (ProgressBar) contentView.findViewById(R.id.pbUploadProgress);
        progressText = (TextView) contentView.findViewById(R.id.tvUploadProgress);
        // The cancel tap does not close the pop-up; the listener decides. With no listener set,
        // the tap does nothing.
        contentView.findViewById(R.id.tvUploadCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel(v);
                }
            }
        });
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The pop-up is not made focusable or outside-touchable, so touches outside it do not
        // dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * @param progress 百分比 0-100
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        // The text shows the value as given, so 42 becomes "42%", while ProgressBar clamps the bar
        // to its own range.
        progressText.setText(progress + "%");
    }

    public void setOnCancelListener(OnCancelListener listener) {
        this.listener = listener;
    }

    public interface OnCancelListener {
        void onCancel(View view);
    }
}
