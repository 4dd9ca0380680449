package com.valrinia.intelligenceschool.net;

import a.aa;
import a.ab;
import a.ac;
import a.v;
import a.x;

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

/**
 * Static entry points for JSON service calls and file downloads. Every ApiCallback method except
 * onStart is delivered on the main thread through a Handler.
 */
public class ApiClient {
    public static x client;
    public static v jsonMediaType=v.a("application/json; charset=utf-8");

    /**
     * Each requestX method differs only in its service prefix. url is appended as is, so it must
     * start with "/": "/system/checkVersion" gives ".../serviceinterface/system/checkVersion".
     */
    public static a.e requestService(String url, String param, Class<?> cls, ApiCallback callback){
        aa request=buildRequest(param,"https://www.campus.example/serviceinterface"+url);
        return execute(request,cls,callback);
    }

    public static a.e requestOrder(String url, String param, Class<?> cls, ApiCallback callback){
        aa request=buildRequest(param,"https://www.campus.example/orderService"+url);
        return execute(request,cls,callback);
    }

    public static a.e requestIM(String url, String param, Class<?> cls, ApiCallback callback){
        aa request=buildRequest(param,"https://www.campus.example/IMService"+url);
        return execute(request,cls,callback);
    }

    public static a.e requestEMall(String url, String param, Class<?> cls, ApiCallback callback){
        aa request=buildRequest(param,"https://www.campus.example/eMallService"+url);
        return execute(request,cls,callback);
    }

    public static a.e requestClassPlaque(String url, String param, Class<?> cls, ApiCallback callback){
        aa request=buildRequest(param,"https://www.campus.example/classplaque"+url);
        return execute(request,cls,callback);
    }

    public static a.e requestVideo(String url, String param, Class<?> cls, ApiCallback callback){
        aa request=buildRequest(param,"https://www.campus.example/videoService"+url);
        return execute(request,cls,callback);
    }

    public static a.e requestFileCloud(String url, String param, Class<?> cls, ApiCallback callback){
        aa request=buildRequest(param,"https://www.campus.example/fileCloudService"+url);
        return execute(request,cls,callback);
    }

    public static a.e requestHealth(String url, String param, Class<?> cls, ApiCallback callback){
        aa request=buildRequest(param,"https://www.campus.example/healthService"+url);
        return execute(request,cls,callback);
    }

    /**
     * param is wrapped by CommonRequest; the wrapped JSON, not param itself, is what gets logged
     * and posted with the JSON media type.
     */
    private static aa buildRequest(String param, String url){
        CommonRequest commonRequest=new CommonRequest(param);
        String reqParam=commonRequest.toJsonStr();
        Logger.debug("-------------------------url--------------------------------------");
        Logger.debug(ApiClient.class,url);
        Logger.debug("-------------------------request--------------------------------------");
        Logger.debug(ApiClient.class,reqParam);
        ab body=ab.create(jsonMediaType,reqParam);
        return new aa.a_2()
                .a(url)
                .a(body)
                .a();
    }

    /**
     * Created on first use and reused after that; only download goes through this shared client.
     */
    private static x getClient(){
        if(client==null){
            x.a_2 builder=new x.a_2();
            builder.a(20000, TimeUnit.SECONDS);
            builder.b(20000,TimeUnit.SECONDS);
            client=builder.b();
        }
        return client;
    }

    /**
     * Builds a fresh client around the first X509TrustManager from the platform default trust
     * store (init with a null KeyStore). Throws IllegalStateException when there is none, and
     * rethrows any checked exception wrapped in RuntimeException.
     */
    private static x createTrustAllClient(){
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
            if(x509TrustManager==null){
                throw new IllegalStateException("No X509TrustManager available");
            }

            SSLContext sslContext=SSLContext.getInstance("SSL");
            sslContext.init(null,new TrustManager[]{x509TrustManager},new SecureRandom());
            SSLSocketFactory sslSocketFactory=sslContext.getSocketFactory();

            x.a_2 builder=new x.a_2();
            builder.a(sslSocketFactory, x509TrustManager);
            builder.a(20000,TimeUnit.SECONDS);
            builder.b(20000,TimeUnit.SECONDS);
            return builder.b();
        }
        catch(Exception e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Each call gets its own client from createTrustAllClient. onStart runs synchronously on the
     * calling thread, before the callback is attached to the call.
     */
    private static a.e execute(aa request,final Class<?> cls,final ApiCallback callback){
        a.e call=createTrustAllClient().a(request);
        if(callback!=null){
            callback.onStart();
        }
        final Handler handler=new Handler(Looper.getMainLooper());
        call.a(new a.f() {
            @Override
            public void onFailure(a.e call, final IOException e) {
                // Transport failures reach the caller as code -100001; the exception is logged and
                // printed but not passed on.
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
            public void onResponse(a.e call, final ac response) {
                final String body;
                try{
                    body=response.e().f();
                }
                catch(final IOException e){
                    // If the body cannot be read, the caller gets -1 and the method returns early,
                    // skipping the status check.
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
                // The body is read and logged before the status check, so non-200 replies show up
                // in the log too.
                Logger.debug("-------------------------response--------------------------------------");
                Logger.debug(ApiClient.class,"request:"+body);

                final int responseCode=response.b();
                if(responseCode==200){
                    if(callback!=null){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Parsing runs on the main thread. The cast sits inside the try,
                                // so a cls that is not a CommonResponse is reported like bad JSON,
                                // as -1.
                                CommonResponse commonResponse=null;
                                try{
                                    commonResponse=(CommonResponse) new Gson().fromJson(body,cls);
                                }
                                catch(Exception e){
                                    callback.onError(-1,"json数据解析异常");
                                    return;
                                }
                                if(commonResponse.isSuccess()){
                                    callback.onSuccess(commonResponse);
                                }else{
                                    // Result 1001 logs the user out first; onError is still
                                    // delivered with that code afterwards.
                                    if (commonResponse.result==1001) {
                                        LogoutHelper.logout(EleedaApplication.getAppContext());
                                    }
                                    // A missing server message is replaced by a fixed fallback
                                    // text.
                                    callback.onError(commonResponse.result,commonResponse.msg==null?"服务器返回数据异常":commonResponse.msg);
                                }
                            }
                        });
                    }
                }else{
                    // Any HTTP status other than 200 is passed to onError as the error code.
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
                response.close();
                Logger.debug("-------------------------end--------------------------------------");
            }
        });
        return call;
    }

    /**
     * Saves url into path under the name PathUtil.getFileName(url) gives, replacing any existing
     * file. When DateUtils.isEmpty(url) is true it posts onError and returns null, so callers must
     * check for null.
     */
    public static a.e download(final String url, final String path, final ApiCallback callback){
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
        aa request=new aa.a_2().a(url).a();
        a.e call=getClient().a(request);
        call.a(new a.f() {
            @Override
            public void onFailure(a.e call, final IOException e) {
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
            public void onResponse(a.e call, ac response) throws IOException{
                InputStream is=null;
                byte[] buf=new byte[1024000];
                int len;
                FileOutputStream fos=null;
                try{
                    is=response.e().c();
                    // total is the size the response reports; it goes to onProgress unchanged.
                    final long total=response.e().b();
                    final File file=new File(path,PathUtil.getFileName(url));
                    fos=new FileOutputStream(file);
                    long sum=0;
                    while((len=is.read(buf))!=-1){
                        fos.write(buf,0,len);
                        sum+=len;
                        // current is copied for each chunk, so each posted Runnable reports the
                        // byte count at its own read.
                        final long current=sum;
                        // Used only for the log: 512,000 of 2,048,000 bytes gives 25.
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
                    // Posted only after every chunk is written and flushed, so onSuccess with the
                    // absolute path follows all onProgress posts.
                    if(callback!=null){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(file.getAbsolutePath());
                            }
                        });
                    }

                }
                catch(final Exception e){
                    // Any exception while reading or writing ends in onError with -1 and the
                    // exception message; a partly written file stays on disk.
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
                    // Close errors are ignored so that closing one stream cannot stop the other
                    // from closing.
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
