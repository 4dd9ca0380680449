/*
 * Sends JSON POST requests to the backend's service paths and downloads files, posting results to
 * an ApiCallback on the main thread. Each requestXxx method joins getBaseUrl(), a fixed service
 * segment and the caller's path, then passes the result to buildRequest. buildRequest wraps the
 * parameter in a CommonRequest envelope, and execute runs the call asynchronously. A 200 reply is
 * parsed into the caller's CommonResponse subclass, and failures map to negative codes or the HTTP
 * status. download uses the lazily built shared client field, while execute builds a new client
 * for each call. A null callback still sends the request.
 */
package com.valrinia.intelligenceschool.net;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.valrinia.intelligenceschool.app.EleedaApplication;
import com.valrinia.intelligenceschool.log.Logger;
import com.valrinia.intelligenceschool.net.entity.CommonRequest;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.util.DateUtils;
import com.valrinia.intelligenceschool.util.LogoutHelper;
import com.valrinia.intelligenceschool.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ApiClient {
    /**
     * Built lazily by getClient with 20-second timeouts; within this class only download uses it,
     * and execute never touches it.
     */
    public static OkHttpClient client;
    /**
     * Content type of every request body produced by buildRequest.
     */
    public static MediaType jsonMediaType=MediaType.parse("application/json; charset=utf-8");

    /**
     * The backend's address: the system property campus.baseUrl, else the production host.
     */
    public static String getBaseUrl(){
        return System.getProperty("campus.baseUrl","https://www.campus.example");
    }

    /**
     * post and request are plain aliases of requestService; postForToken goes to the
     * fileCloudService path instead.
     */
    public static Call post(String url, String param, Class<?> cls, ApiCallback callback){
        return requestService(url,param,cls,callback);
    }

    public static Call request(String url, String param, Class<?> cls, ApiCallback callback){
        return requestService(url,param,cls,callback);
    }

    public static Call postForToken(String url, String param, Class<?> cls, ApiCallback callback){
        return requestFileCloud(url,param,cls,callback);
    }

    /**
     * The full URL is base + "/serviceinterface" + url, so "/system/checkVersion" becomes
     * "<base>/serviceinterface/system/checkVersion". The other requestXxx methods differ only in
     * that segment.
     */
    public static Call requestService(String url, String param, Class<?> cls, ApiCallback callback){
        Request request=buildRequest(param,getBaseUrl()+"/serviceinterface"+url);
        return execute(request,cls,callback);
    }

    public static Call requestOrder(String url, String param, Class<?> cls, ApiCallback callback){
        Request request=buildRequest(param,getBaseUrl()+"/orderService"+url);
        return execute(request,cls,callback);
    }

    public static Call requestIM(String url, String param, Class<?> cls, ApiCallback callback){
        Request request=buildRequest(param,getBaseUrl()+"/IMService"+url);
        return execute(request,cls,callback);
    }

    public static Call requestEMall(String url, String param, Class<?> cls, ApiCallback callback){
        Request request=buildRequest(param,getBaseUrl()+"/eMallService"+url);
        return execute(request,cls,callback);
    }

    public static Call requestClassPlaque(String url, String param, Class<?> cls, ApiCallback callback){
        Request request=buildRequest(param,getBaseUrl()+"/classplaque"+url);
        return execute(request,cls,callback);
    }

    public static Call requestVideo(String url, String param, Class<?> cls, ApiCallback callback){
        Request request=buildRequest(param,getBaseUrl()+"/videoService"+url);
        return execute(request,cls,callback);
    }

    public static Call requestFileCloud(String url, String param, Class<?> cls, ApiCallback callback){
        Request request=buildRequest(param,getBaseUrl()+"/fileCloudService"+url);
        return execute(request,cls,callback);
    }

    public static Call requestHealth(String url, String param, Class<?> cls, ApiCallback callback){
        Request request=buildRequest(param,getBaseUrl()+"/healthService"+url);
        return execute(request,cls,callback);
    }

    /**
     * Every service call is a POST. param is wrapped by CommonRequest and serialized again, so the
     * server receives the toJsonStr envelope rather than param alone. The URL and the envelope are
     * both logged at debug level.
     */
    private static Request buildRequest(String param, String url){
        CommonRequest commonRequest=new CommonRequest(param);
        String reqParam=commonRequest.toJsonStr();
        Logger.debug("-------------------------url--------------------------------------");
        Logger.debug(ApiClient.class,url);
        Logger.debug("-------------------------request--------------------------------------");
        Logger.debug(ApiClient.class,reqParam);
        RequestBody body=RequestBody.create(jsonMediaType,reqParam);
        return new Request.Builder()
                .url(url)
                .post(body)
                .build();
    }

    /**
     * Builds the shared download client on first use and returns that same instance afterwards.
     */
    private static OkHttpClient getClient(){
        if(client==null){
            OkHttpClient.Builder builder=new OkHttpClient.Builder();
            builder.connectTimeout(20000, TimeUnit.MILLISECONDS);
            builder.readTimeout(20000,TimeUnit.MILLISECONDS);
            client=builder.build();
        }
        return client;
    }

    /**
     * Builds a fresh client whose TLS uses the platform's default trust store. The
     * TrustManagerFactory is initialised with a null KeyStore, and its first X509TrustManager is
     * taken. That same manager goes both to the SSLContext and to OkHttp, which needs it alongside
     * the socket factory. Any setup failure becomes a RuntimeException thrown synchronously out of
     * execute, before onStart runs.
     */
    private static OkHttpClient createTrustAllClient(){
        try{
            TrustManagerFactory trustManagerFactory=TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager x509TrustManager=null;
            for(TrustManager trustManager:trustManagerFactory.getTrustManagers()){
                if(trustManager instanceof X509TrustManager){
                    x509TrustManager=(X509TrustManager) trustManager;
                    break;
                }
            }
            // Stops setup when the platform offers no X509 manager; the catch below rewraps this
            // as a RuntimeException.
            if(x509TrustManager==null){
                throw new IllegalStateException("No X509TrustManager available");
            }

            SSLContext sslContext=SSLContext.getInstance("SSL");
            sslContext.init(null,new TrustManager[]{x509TrustManager},new SecureRandom());
            SSLSocketFactory sslSocketFactory=sslContext.getSocketFactory();

            OkHttpClient.Builder builder=new OkHttpClient.Builder();
            builder.sslSocketFactory(sslSocketFactory, x509TrustManager);
            builder.connectTimeout(20000,TimeUnit.MILLISECONDS);
            builder.readTimeout(20000,TimeUnit.MILLISECONDS);
            return builder.build();
        }
        catch(Exception e){
            throw new RuntimeException(e);
        }
    }

    private static Call execute(Request request,final Class<?> cls,final ApiCallback callback){
        // A new client is built per request, so requests share no connection pool with one another
        // or with download.
        Call call=createTrustAllClient().newCall(request);
        // onStart runs synchronously on the calling thread before the request is queued; every
        // later callback is posted to the main looper through handler.
        if(callback!=null){
            callback.onStart();
        }
        // The handler is bound to the main looper so callbacks run on the UI thread, even though
        // OkHttp calls back on its own worker thread.
        final Handler handler=new Handler(Looper.getMainLooper());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Logger.debug("-------------------------response--------------------------------------");
                Logger.error(ApiClient.class,e.getMessage());
                if(callback!=null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(-100001,"网络连接失败");
                        }
                    });

                }
                e.printStackTrace();
                Logger.debug("-------------------------end--------------------------------------");
            }

            @Override
            public void onResponse(Call call, final Response response) {
                // The body is read here on the OkHttp thread because string() blocks on network
                // I/O; a read failure maps to code -1.
                final String body;
                try{
                    body=response.body().string();
                }
                catch(final IOException e){
                    e.printStackTrace();
                    Logger.error(ApiClient.class,"连接服务器异常");
                    if(callback!=null){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(-1,"连接服务器异常");
                            }
                        });
                    }
                    return;
                }
                Logger.debug("-------------------------response--------------------------------------");
                Logger.debug(ApiClient.class,"request:"+body);

                final int responseCode=response.code();
                // Only HTTP 200 is parsed. Any other status, including other 2xx codes, reaches
                // onError with the status as code, so 503 gives onError(503, ...).
                if(responseCode==200){
                    if(callback!=null){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                CommonResponse commonResponse=null;
                                try{
                                    // cls must be a CommonResponse subclass, because Gson builds
                                    // an instance of cls and the cast fails otherwise. That
                                    // ClassCastException, malformed JSON, and a null result from
                                    // an empty body all end as onError(-1, ...).
                                    commonResponse=(CommonResponse) new Gson().fromJson(body,cls);
                                }
                                catch(Exception e){
                                    callback.onError(-1,"json数据解析异常");
                                    return;
                                }
                                if(commonResponse==null){
                                    callback.onError(-1,"json数据解析异常");
                                    return;
                                }
                                // onSuccess receives the whole parsed object, so callers cast data
                                // to their cls and read its fields, as AttachmentUploader does
                                // with StringResponse.
                                if(commonResponse.isSuccess()){
                                    callback.onSuccess(commonResponse);
                                }else{
                                    // A business result of 1001 first logs the user out through
                                    // LogoutHelper, and the error is still reported with that
                                    // code. A null msg falls back to a fixed message.
                                    if (commonResponse.result==1001) {
                                        LogoutHelper.logout(EleedaApplication.getAppContext());
                                    }
                                    callback.onError(commonResponse.result,commonResponse.msg==null?"服务器返回数据异常":commonResponse.msg);
                                }
                            }
                        });
                    }
                }else{
                    Logger.error(ApiClient.class,"httpCode = "+responseCode+">>>服务器繁忙");
                    if(callback!=null){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(responseCode,"服务器繁忙");
                            }
                        });
                    }
                }
                // Closed after the callback is posted; the runnable only uses the body string
                // already read, so it does not need the response.
                response.close();
                Logger.debug("-------------------------end--------------------------------------");
            }
        });
        return call;
    }

    /**
     * Downloads url by GET into path under the name PathUtil.getFileName(url). It reports progress
     * for each buffer read and finally the absolute file path, all posted to the main thread. An
     * empty url posts onError(-1, ...) and returns null instead of a Call, so callers must handle
     * a null return.
     */
    public static Call download(final String url, final String path, final ApiCallback callback){
        final Handler handler=new Handler(Looper.getMainLooper());
        boolean invalid= DateUtils.isEmpty(url);
        if(invalid){
            if(callback!=null){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(-1,"下载地址不正确");
                    }
                });
            }
            return null;
        }
        Request request=new Request.Builder().url(url).build();
        // Uses the shared client from getClient rather than a per-call client as execute does.
        Call call=getClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if(callback!=null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(-1,e.getMessage());
                        }
                    });

                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException{
                InputStream is=null;
                // Reads up to 1,024,000 bytes at a time, and each read that returns data posts one
                // onProgress, so small reads produce many posts.
                byte[] buf=new byte[1024000];
                int len;
                FileOutputStream fos=null;
                try{
                    // A non-2xx status is turned into an IOException so the catch below reports it
                    // as onError(-1, "httpCode = N").
                    if(!response.isSuccessful()){
                        response.close();
                        throw new IOException("httpCode = "+response.code());
                    }
                    is=response.body().byteStream();
                    // contentLength is -1 when the server sends no length, and that value is
                    // passed to onProgress unchanged.
                    final long total=response.body().contentLength();
                    final File file=new File(path,PathUtil.getFileName(url));
                    fos=new FileOutputStream(file);
                    long sum=0;
                    while((len=is.read(buf))!=-1){
                        fos.write(buf,0,len);
                        sum+=len;
                        final long current=sum;
                        // This percentage is only logged: 512000 of 1024000 bytes gives 0.5 * 100
                        // = 50, and with total -1 it comes out negative. onProgress gets the raw
                        // byte counts instead.
                        final int progress=(int)(current*1.0f / total*100);
                        Logger.debug("progress="+progress);
                        if(callback!=null){
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(current,total);
                                }
                            });
                        }
                    }
                    fos.flush();
                    response.close();
                    Logger.debug("文件下载成功");
                    if(callback!=null){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // data here is the file's absolute path as a String, not a
                                // CommonResponse as in execute.
                                callback.onSuccess(file.getAbsolutePath());
                            }
                        });
                    }

                }
                catch(final Exception e){
                    Logger.debug("文件下载失败");
                    if(callback!=null){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(-1,e.getMessage());
                            }
                        });
                    }
                }
                finally{
                    // Both streams are closed whatever happened, and close errors are ignored so
                    // they cannot replace the result already posted.
                    try{
                        if(is!=null)
                            is.close();
                    }
                    catch(IOException e){
                    }
                    try{
                        if(fos!=null)
                            fos.close();
                    }
                    catch(IOException e){
                    }
                }
            }
        });
        return call;
    }
}
