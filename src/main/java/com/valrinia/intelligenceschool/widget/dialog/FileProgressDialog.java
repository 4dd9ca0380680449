/*
 * Shows a download progress dialog. The constructor inflates a title-less layout with a
 * transparent window and looks up the bar, the size text and the cancel view. Callers then push
 * updates through the setters. With setCancelable(false), neither the back key nor an outside
 * touch closes it, so it stays open until code dismisses it, typically from the listener passed to
 * setCancelListener.
 */
package com.valrinia.intelligenceschool.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;

/**
 * 文件下载进度对话框：进度条、已下载/总大小文字和取消按钮，只能通过取消按钮关闭。
 */
public class FileProgressDialog extends Dialog {

    private ProgressBar progressBar;
    private TextView progressText;
    private TextView cancelView;

    public FileProgressDialog(Context context) {
        super(context);
        // requestWindowFeature has to run before setContentView; the window rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window background is transparent, so only the shapes drawn by the inflated layout
        // are visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.widget_dialog_file_progress);
        setCancelable(false);
        progressBar = (ProgressBar) findViewById(R.id.pbFileProgress);
        progressText = (TextView) findViewById(R.id.tvFileProgress);
        cancelView = (TextView) findViewById(R.id.tvFileCancel);
    }

    /**
     * @param progress 百分比 0-100
     */
    public void setProgress(int progress) {
        // The value goes straight to the bar, and ProgressBar clamps it into its own 0..max range.
        progressBar.setProgress(progress);
    }

    /**
     * @param text 已下载KB/总KB
     */
    public void setProgressText(String text) {
        progressText.setText(text);
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelView.setOnClickListener(listener);
    }
}
