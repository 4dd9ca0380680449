/*
 * Wraps a Qiniu UploadManager for one upload token and acts as its completion handler, progress
 * handler and cancellation signal, so subclasses override complete, progress and cancel to get
 * results. Each upload method builds an object key, clears the cancelled flag, and starts
 * UploadManager.put with this instance in every callback slot.
 */
package com.valrinia.intelligenceschool.net;

import com.valrinia.intelligenceschool.log.Logger;
import com.valrinia.intelligenceschool.util.DateUtils;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

public class QiniuUploader implements UpCancellationSignal, UpCompletionHandler, UpProgressHandler{
    private UploadManager uploadManager;
    private String token;
    /**
     * Polled by Qiniu through isCancelled. cancel sets it and each upload start clears it, so one
     * instance can upload again after a cancel.
     */
    private boolean cancelled;

    // 初始化相关的配置
    public QiniuUploader(String uploadToken){
        this.token=uploadToken;
        initUploadManager();
    }

    // 初始化管理器
    private void initUploadManager(){
        // Files above 512 KiB go up in 256 KiB chunks, so a 1 MiB file is sent as 4 chunks, while
        // smaller files go in one request. Without the campus.baseUrl property the upload uses
        // Zone.zone0.
        Configuration config=new Configuration.Builder().chunkSize( 256 * 1024) // 分片上传时，每片的大小
                .putThreshhold( 512 * 1024) // 启用分片上传阀值
                .connectTimeout(10) // 链接超时
                .responseTimeout(60) // 服务器响应超时
                .zone(System.getProperty("campus.baseUrl")==null?Zone.zone0:new FixedZone(new ServiceAddress(ApiClient.getBaseUrl()),new ServiceAddress(ApiClient.getBaseUrl()))) // 设置了后端地址时上传到同一后端
                .build();
        uploadManager=new UploadManager(config);
    }

    // 上传
    public void upload(String localFile){
        // Uses the hash-based key, unlike FileUploader, which calls uploadWithFileKey.
        uploadWithHashKey(localFile);
    }

    // 通过hash生成key
    public void uploadWithHashKey(String localFile){
        String key=buildHashKey(localFile);
        String token=this.token;
        cancelled=false;
        // The same instance serves as completion handler and, through UploadOptions, as progress
        // handler and cancellation signal; no extra params or MIME type are set.
        uploadManager.put(localFile,key,token,this,new UploadOptions(null,null,false,this,this));
    }

    // 通过文件后缀生成key
    public void uploadWithFileKey(String localFilePath){
        String key=buildFileKey(localFilePath);
        String token=this.token;
        cancelled=false;
        uploadManager.put(localFilePath,key,token,this,new UploadOptions(null,null,false,this,this));
    }

    @Override
    public void progress(String key, double percent){
    }

    @Override
    public void complete(String key, ResponseInfo respInfo, JSONObject jsonData){
        Logger.debug("qiniu",key+",\r\n "+respInfo+",\r\n "+jsonData);
    }

    @Override
    public boolean isCancelled(){
        return cancelled;
    }

    public void cancel(){
        this.cancelled=true;
    }

    // 建立hash key
    public String buildHashKey(String localFile){
        String filehash=DateUtils.getFileHash(localFile);
        // The key is "mobile/" + current millis + a random number + the file hash.
        // (int)(Math.random() * 900) lies in 0..899, so adding 100 always yields a three-digit
        // number from 100 to 999.
        return "mobile/"+System.currentTimeMillis()+((int)(Math.random() * 900)+100)+filehash;
    }

    // 建立文件key
    public String buildFileKey(String localFilePath){
        // The suffix includes the dot, so "a/b/photo.jpg" gives ".jpg" and a key like
        // "mobile/<millis>427.jpg". For a path with no dot, lastIndexOf returns -1 and
        // substring(-1, ...) throws StringIndexOutOfBoundsException.
        int index=localFilePath.lastIndexOf(".");
        String suffix=localFilePath.substring(index, localFilePath.length());
        String key="mobile/"+System.currentTimeMillis()+((int)(Math.random() * 900)+100)+suffix;
        Logger.info("文件的key : "+key);
        return key;
    }
}
