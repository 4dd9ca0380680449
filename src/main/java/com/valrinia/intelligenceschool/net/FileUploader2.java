/*
 * Uploads a list of files and reports the resulting URLs through an UploadCallback.
 * uploadWithToken fetches an upload token and then runs uploadFiles on a new thread. uploadFiles
 * calls collectFiles to compress large local files, then uploads each local file in turn, making
 * up to three attempts and blocking until each attempt's callback fires. Entries that start with
 * "http" are passed through as already-uploaded URLs. successCount counts every finished path,
 * whether it succeeded or used up its attempts; the callback fires when that count reaches the
 * number of paths, and temporary compressed files are deleted at the end.
 */
package com.valrinia.intelligenceschool.net;

import com.valrinia.intelligenceschool.app.EleedaApplication;
import com.valrinia.intelligenceschool.entity.emall.StringResponse;
import com.valrinia.intelligenceschool.module.homework.api.HomeWorkApi;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.PathUtil;
import com.valrinia.intelligenceschool.util.compress.FileCompressor;
import com.qiniu.android.http.ResponseInfo;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploader2 {
    /**
     * Receives the final result; while it is null, results are dropped without notice.
     */
    private UploadCallback callback;

    /**
     * Counts finished paths, including those that failed three times, and is compared with
     * filePaths.size() to detect that the whole batch is done.
     */
    private int successCount;
    /**
     * Failed attempts for the current file only; reset before each local file.
     */
    private int failCount;
    /**
     * Set by the upload callback to end the retry loop for the current file.
     */
    private boolean uploadSucceeded = false;

    /**
     * URLs in processing order, from both passed-through http entries and upload responses; if it
     * ends shorter than the path list, the final report becomes onUploadFailure.
     */
    private ArrayList<String> uploadedUrls;

    //文件路径数组，以http开头的视为已上传的地址，其余为本地文件绝对路径
    public void uploadFiles(final ArrayList<String> filePaths, String token) {

        // collectFiles adds exactly one File per path, in order, so files.get(i) below belongs to
        // filePaths.get(i).
        ArrayList<File> files = new ArrayList<>();
        // Paths that refer to original files (http entries, small files, failed compressions), so
        // the cleanup loop keeps them and deletes only compressor output.
        ArrayList<String> filesAlready = new ArrayList<>();
        collectFiles(filePaths, files, filesAlready);

        // A fresh list on each call, so a second batch does not carry URLs from the first.
        uploadedUrls = new ArrayList<>();

        successCount = 0;
        for (int i = 0; i < filePaths.size(); i++) {
            if (filePaths.get(i).startsWith("http")) {
                successCount++;
                uploadedUrls.add(filePaths.get(i));
                if (this.successCount == filePaths.size()) {//全部处理完成
                    if (this.callback != null) {
                        if (filePaths.size() == uploadedUrls.size()) {
                            this.callback.onUploadSuccess(filePaths, uploadedUrls);
                        } else {
                            this.callback.onUploadFailure(filePaths, uploadedUrls);
                        }
                    }
                }
                continue;
            }
            // Reset per file so each local file gets its own three attempts.
            uploadSucceeded = false;
            failCount = 0;
            // 每个文件最多尝试上传3次，等待每次上传完成后再继续
            for (int j = 0; j < 3 && !uploadSucceeded; j++) {

                // A new lock and flag per attempt; the flag records a completion that happens
                // before this thread starts waiting, so that wakeup is not lost.
                final Object lock = new Object();
                final boolean[] done = new boolean[1];
                new QiniuUploader(token) {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // On success the URL comes from the response's "data" field; if reading it
                        // throws, the path still counts as finished but the URL list is one short,
                        // so the batch ends in onUploadFailure.
                        if (info.isOK()) {
                            successCount++;
                            try {
                                uploadedUrls.add(response.getString("data"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (FileUploader2.this.successCount == filePaths.size()) {//全部处理完成
                                if (FileUploader2.this.callback != null) {
                                    if (filePaths.size() == uploadedUrls.size()) {
                                        FileUploader2.this.callback.onUploadSuccess(filePaths, uploadedUrls);
                                    } else {
                                        FileUploader2.this.callback.onUploadFailure(filePaths, uploadedUrls);
                                    }
                                }
                            }

                            // Stops the retry loop after this attempt.
                            uploadSucceeded = true;
                        } else {
                            failCount++;
                            // After the third failure the path counts as finished with no URL so
                            // the batch can still complete; e.g. with 2 paths where the second
                            // fails three times, successCount reaches 2 and onUploadFailure gets
                            // one URL.
                            if (failCount == 3) {//三次上传都失败
                                successCount++;
                                if (FileUploader2.this.successCount == filePaths.size()) {
                                    if (FileUploader2.this.callback != null) {
                                        FileUploader2.this.callback.onUploadFailure(filePaths, uploadedUrls);
                                    }
                                }
                            }
                        }

                        // Signals the waiting worker thread whatever the outcome, so each attempt
                        // unblocks it once.
                        synchronized (lock) {
                            //唤醒等待上传结果的线程
                            done[0] = true;
                            lock.notify();
                        }
                    }
                }.uploadWithHashKey(files.get(i).getAbsolutePath());

                // Blocks the worker thread until complete() sets the flag, and the while loop also
                // absorbs spurious wakeups; this blocking is why uploadWithToken runs uploadFiles
                // on its own thread.
                synchronized (lock) {
                    try {
                        while (!done[0]) lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        //删除压缩的文件

        for (File fi : files) {
            // Only compressor output is deleted; files listed in filesAlready are originals and
            // must stay on disk.
            if (!filesAlready.contains(fi.getAbsolutePath())) {
                if (fi.exists()) {
                    fi.delete();
                }
            }
        }

    }

    /**
     * Builds one File per input path in input order. Paths starting with "http" and files under
     * 100 KB are kept as they are; larger files are compressed, and each compression is waited for
     * before the next path is handled.
     */
    private void collectFiles(final ArrayList<String> filePaths, final ArrayList<File> files, final ArrayList<String> filesAlready) {
        for (int i = 0; i < filePaths.size(); i++) {
            if (filePaths.get(i).startsWith("http")) {
                files.add(new File(filePaths.get(i)));
                filesAlready.add(filePaths.get(i));
                continue;
            }

            // 100 * 1024 is 102 400 bytes, so a 50 000-byte image is uploaded without compression.
            if (PathUtil.getFileSize(filePaths.get(i)) < 100 * 1024) {
                files.add(new File(filePaths.get(i)));
                filesAlready.add(filePaths.get(i));
                continue;
            }

            // Uses the same lock-and-flag wait as the upload loop, so compression results are
            // added in input order.
            final Object lock = new Object();
            final boolean[] done = new boolean[1];
            final int position = i;
            FileCompressor.getInstance(EleedaApplication.getAppContext())
                    .compress(filePaths.get(i))
                    .setListener(new FileCompressor.CompressListener() {

                        @Override
                        public void onCompressSuccess(File compressed) {

                            files.add(compressed);
                            synchronized (lock) {
                                done[0] = true;
                                lock.notify();
                            }
                        }

                        @Override
                        public void onCompressFailure(Throwable error) {
                            // On failure the original file is used and marked as an original so
                            // that cleanup keeps it.
                            files.add(new File(filePaths.get(position)));
                            filesAlready.add(filePaths.get(position));
                            synchronized (lock) {
                                done[0] = true;
                                lock.notify();
                            }
                        }
                    });
            synchronized (lock) {
                try {
                    while (!done[0]) lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void uploadWithToken(final ArrayList<String> filePaths) {
        // Returns without calling the callback when the session is not initialized.
        if (!UserSession.getInstance().isInitialized()) return;

        new HomeWorkApi().getUploadToken(new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                // The token is read from the StringResponse payload, and uploading moves to a new
                // thread because uploadFiles blocks while it waits.
                final String token = ((StringResponse) data).data;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        uploadFiles(filePaths, token);
                    }
                }).start();
            }

            @Override
            public void onError(Integer code, String errorMsg) {
                if (FileUploader2.this.callback != null) {
                    // Failing to get a token reports the whole batch as failed, with an empty URL
                    // list.
                    FileUploader2.this.callback.onUploadFailure(filePaths, new ArrayList<String>());
                }
            }
        });
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    public interface UploadCallback {

        void onUploadSuccess(ArrayList<String> filePaths, ArrayList<String> uploadedUrls);

        void onUploadFailure(ArrayList<String> filePaths, ArrayList<String> uploadedUrls);
    }
}
