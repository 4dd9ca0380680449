/*
 * Uploads one local file to Qiniu under a key built from its extension, and reports the remote
 * path, progress, failure or cancellation to an UploadListener. uploadFile fetches a token through
 * HomeWorkApi. startUpload then runs on a new thread and builds a QiniuUploader whose overridden
 * callbacks forward to the listener. The local file is deleted once the upload completes or is
 * cancelled, and cancelUpload acts on the uploader that startUpload stored.
 */
package com.valrinia.intelligenceschool.net;

import android.text.TextUtils;

import com.valrinia.intelligenceschool.entity.emall.StringResponse;
import com.valrinia.intelligenceschool.log.Logger;
import com.valrinia.intelligenceschool.module.homework.api.HomeWorkApi;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.qiniu.android.http.ResponseInfo;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploader{

    private UploadListener listener;
    /**
     * Assigned only inside startUpload, after the token has arrived, so it is null until then.
     */
    private QiniuUploader uploader;

    private void startUpload(final String filePath,String token){
        uploader=new QiniuUploader(token){
            @Override
            public void complete(String key, ResponseInfo respInfo, JSONObject jsonData){
                // The local file is deleted before the result is checked, so it is gone after
                // success and failure alike.
                try{
                    if(!TextUtils.isEmpty(filePath)){
                        File file=new File(filePath);
                        if(file.exists()){
                            file.delete();
                        }
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
                // Success needs both an OK response and a "data" string in the reply; a missing
                // "data" is reported as onFailed.
                if(respInfo.isOK()){
                    try{
                        String responseFilePath=jsonData.getString("data");

                        // 文件上传成功下载路径;
                        Logger.info("文件上传之后的路径是 : "+responseFilePath);

                        if(listener!=null){
                            listener.onSuccess(responseFilePath);
                        }
                    }
                    catch(JSONException e){
                        e.printStackTrace();
                        if(listener!=null){
                            listener.onFailed();
                        }
                    }
                }else if(!respInfo.isCancelled()){
                    if(listener!=null){
                        listener.onFailed();
                    }
                }
            }

            @Override
            public void cancel(){
                // super.cancel() sets the flag that Qiniu polls through isCancelled. The file is
                // then deleted and onCancelled sent at once, without waiting for the upload to
                // stop.
                super.cancel();
                try{
                    if(!TextUtils.isEmpty(filePath)){
                        File file=new File(filePath);
                        if(file.exists()){
                            file.delete();
                        }
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
                if(listener!=null){
                    listener.onCancelled();
                }
            }

            @Override
            public void progress(String key, double percent){
                // Keeps the base behaviour and forwards key and percent to the listener unchanged.
                super.progress(key,percent);
                if(listener!=null){
                    listener.onProgress(key,percent);
                }
            }
        };
        // The key comes from the file extension, so the path must contain a dot for buildFileKey
        // to succeed.
        uploader.uploadWithFileKey(filePath);
    }

    public void uploadFile(final String filePath){
        // Without an initialised session nothing happens. A failed token request only shows a
        // toast and no listener method runs.
        if(UserSession.getInstance().isInitialized()){
            new HomeWorkApi().getUploadToken(new ApiCallback() {
                @Override
                public void onSuccess(Object data){
                    final String upToken=((StringResponse) data).data;
                    new Thread(new Runnable() {
                        @Override
                        public void run(){
                            startUpload(filePath,upToken);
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

    public void cancelUpload(){
        uploader.cancel();
    }

    public void setListener(UploadListener listener){
        this.listener=listener;
    }

    public interface UploadListener{
        void onFailed();

        void onSuccess(String filePath);

        void onProgress(String key, double percent);

        void onCancelled();
    }
}
