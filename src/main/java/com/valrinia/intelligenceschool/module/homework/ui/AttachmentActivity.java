/*
 * Lets the user fetch a homework attachment and open it in another app. initData shows the name
 * and size and predicts the local file from the download directory plus the file name in the URL;
 * whether that file exists decides if the button reads open or download. Download reports
 * progress, and on success replaces the predicted file with the returned path and opens it at
 * once. Opening picks a MIME type from the file extension and starts a view Intent that grants
 * read access to the file's URI.
 */
package com.valrinia.intelligenceschool.module.homework.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.AttachmentData;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.ApiClient;
import com.valrinia.intelligenceschool.util.FileUriUtil;
import com.valrinia.intelligenceschool.util.PathUtil;
import com.valrinia.intelligenceschool.widget.ToastHelper;

import java.io.File;

/**
 * 附件查看：显示附件名称和大小，未下载时下载到下载目录，已下载时用其他应用打开
 */
public class AttachmentActivity extends BaseBackActivity implements View.OnClickListener {

    private TextView fileNameText;
    private TextView fileSizeText;
    private ProgressBar downloadProgress;
    private TextView downloadText;

    private AttachmentData attachmentData;
    /**
     * 下载后的本地文件，ApiClient.download 以地址中的文件名保存
     */
    private File localFile;
    /**
     * True from the start of a download until either callback runs; onClick ignores taps in
     * between, so one download runs at a time.
     */
    private boolean downloading;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_attachment;
    }

    @Override
    protected void initView() {
        fileNameText = findView(R.id.tvFileName);
        fileSizeText = findView(R.id.tvFileSize);
        downloadProgress = findView(R.id.pbDownload);
        downloadText = findView(R.id.tvDownload);
    }

    @Override
    protected void initData() {
        tvCenter.setText("附件");
        errorLayout.setErrorType(4);
        // The attachment must be passed under this key; its name, size and URL are read straight
        // away.
        attachmentData = (AttachmentData) getIntent().getSerializableExtra("attachmentData");
        fileNameText.setText(attachmentData.fileName);
        fileSizeText.setText(PathUtil.formatFileSize(attachmentData.size));
        // Existence of this file is the only check for an earlier download; a file with the same
        // name from another attachment would also count.
        localFile = new File(PathUtil.getPath(this, ""), PathUtil.getFileName(attachmentData.url));
        downloadText.setText(localFile.exists() ? "打开" : "下载");
        downloadText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps while a download runs are dropped.
        if (v.getId() == R.id.tvDownload && !downloading) {
            if (localFile.exists()) {
                openFile();
            } else {
                download();
            }
        }
    }

    private void download() {
        downloading = true;
        // The bar is reset to 0 so a retry after failure doesn't start from the old value.
        downloadProgress.setProgress(0);
        downloadProgress.setVisibility(View.VISIBLE);
        downloadText.setText("下载中...");
        ApiClient.download(attachmentData.url, PathUtil.getPath(this, ""), new ApiCallback() {
            @Override
            public void onProgress(long current, long total) {
                // The total is unknown (-1) when the server sends no length.
                if (total > 0) {
                    // Multiplying as long before the cast avoids overflow; for example 512 of 2048
                    // bytes gives 25.
                    downloadProgress.setProgress((int) (current * 100 / total));
                }
            }

            @Override
            public void onSuccess(Object path) {
                downloading = false;
                downloadProgress.setVisibility(View.GONE);
                // The path returned by the download is used from here on, so openFile works even
                // if it differs from the predicted name.
                localFile = new File((String) path);
                downloadText.setText("打开");
                openFile();
            }

            @Override
            public void onError(Integer code, String msg) {
                downloading = false;
                downloadProgress.setVisibility(View.GONE);
                downloadText.setText("下载");
                ToastHelper.showShortToast("下载失败");
            }
        });
    }

    /**
     * 按文件类型交给其他应用打开
     */
    private void openFile() {
        // The server-supplied name is preferred for the extension, with the local file name as
        // fallback.
        String name = attachmentData.fileName == null ? localFile.getName() : attachmentData.fileName;
        // With no dot, lastIndexOf returns -1 and the whole name is used; "Report.PDF" gives
        // "pdf", "readme" gives "readme".
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileUriUtil.getUri(this, localFile), mimeType == null ? "*/*" : mimeType);
        // The receiving app needs this grant to read a content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Shown when no installed app handles the Intent, instead of crashing.
            ToastHelper.showShortToast("没有可以打开该文件的应用");
        }
    }
}
