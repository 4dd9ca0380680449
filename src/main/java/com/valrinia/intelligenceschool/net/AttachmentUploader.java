/*
 * Uploads each local attachment in a list to Qiniu, one after another, and writes the returned
 * remote path into that attachment's url. upload first fetches an upload token through
 * HomeWorkApi, then runs uploadAttachments on a new thread. That thread polls while each
 * QiniuUploader reports back through the volatile flags finished, uploading and retryCount.
 * Listener callbacks run on that worker thread.
 */
package com.valrinia.intelligenceschool.net;

import android.os.SystemClock;
import android.text.TextUtils;

import com.valrinia.intelligenceschool.entity.AttachmentData;
import com.valrinia.intelligenceschool.entity.emall.StringResponse;
import com.valrinia.intelligenceschool.module.homework.api.HomeWorkApi;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.qiniu.android.http.ResponseInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentUploader {

    /**
     * Gets onFailed for each attachment that never uploaded and one onSuccess at the end; it may
     * be null.
     */
    private AttachmentListener listener;

    private void uploadAttachments(final List<AttachmentData> attachments, String token){
        result=false;
        for(int i=0;i<attachments.size();i++){
            final AttachmentData attachment=attachments.get(i);
            // Entries whose url already starts with "http" are left as they are, and entries with
            // neither url nor absolutePath are skipped; only the rest are uploaded.
            if(!TextUtils.isEmpty(attachment.url)&&attachment.url.startsWith("http")){
                continue;
            }
            if(TextUtils.isEmpty(attachment.url)&&TextUtils.isEmpty(attachment.absolutePath)){
                continue;
            }
            // currentIndex tells the completion callback which entry to update, and the flags are
            // reset so each attachment gets its own attempts.
            currentIndex=i;
            finished=false;
            uploading=false;
            retryCount=0;
            // 等待当前附件上传完成，失败最多重试3次
            while(!finished){
                // While an attempt is in flight, the worker sleeps in 100 ms steps instead of
                // blocking on a lock.
                if(uploading){
                    SystemClock.sleep(100);
                    continue;
                }
                // Attempts 1, 2 and 3 each fail and raise retryCount; once it reads 3, the loop
                // leaves this attachment with result false.
                if(retryCount==3){
                    result=false;
                    break;
                }
                uploading=true;
                new QiniuUploader(token){
                    @Override
                    public void complete(String key, ResponseInfo respInfo, JSONObject jsonData){
                        if(respInfo.isOK()){
                            try{
                                AttachmentData temp=attachments.get(currentIndex);
                                // The reply carries the remote path under "data". If that key is
                                // missing, the JSONException is only printed and the attempt still
                                // counts as a success with url unchanged.
                                String responseFilePath=jsonData.getString("data");
                                temp.url=responseFilePath;
                            }
                            catch(JSONException e){
                                e.printStackTrace();
                            }
                            // result is set before finished, which the worker reads to leave its loop
                            result=true;
                            finished=true;
                            uploading=false;
                        }else{
                            retryCount++;
                            uploading=false;
                        }
                    }
                }.upload(attachments.get(i).absolutePath);
            }
            // A failed attachment calls onFailed, but the loop goes on to the next one, and
            // onSuccess is still called once the loop ends.
            if(!result){
                if(listener!=null){
                    listener.onFailed();
                }
            }
        }
        if(listener!=null){
            // Gets the same list, with url filled in for every entry that uploaded.
            listener.onSuccess(attachments);
        }
    }

    /**
     * Written by the upload callback and read by the worker loop, hence volatile.
     */
    private volatile boolean finished=false;
    private volatile boolean uploading=false;
    private volatile int retryCount=0;
    /**
     * Holds the outcome of the attachment being processed and is set again for each one.
     */
    private boolean result=false;
    private int currentIndex=0;

    public void upload(final List<AttachmentData> attachments){
        // Without an initialised session nothing happens and no listener method runs. A failed
        // token request only shows a toast, also without calling the listener.
        if(UserSession.getInstance().isInitialized()){
            new HomeWorkApi().getUploadToken(new ApiCallback() {
                @Override
                public void onSuccess(Object data){
                    final String upToken=((StringResponse) data).data;
                    new Thread(new Runnable() {
                        @Override
                        public void run(){
                            uploadAttachments(attachments,upToken);
                        }
                    }).start();
                }

                @Override
                public void onError(Integer code, String msg){
                    ToastHelper.showShortToast(msg);
                }
            });
        }
    }

    public void setListener(AttachmentListener listener){
        this.listener=listener;
    }

    public interface AttachmentListener{
        void onFailed();

        void onSuccess(List<AttachmentData> attachments);
    }
}
