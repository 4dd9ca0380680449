/*
 * Sets up process-wide services when the app starts. It stores the application context, creates
 * the Baidu location client and a single CityLocationListener, configures the client, and exposes
 * all three through static getters. Only in the main process does it configure Rong push,
 * initialise Rong IM, register the custom message type and templates, and connect when a token has
 * been saved. The main process is found by comparing the package name with the name of the process
 * whose pid matches. The static fields are set in onCreate, so the getters return null until it
 * has run.
 */
package com.valrinia.intelligenceschool.app;

import android.app.ActivityManager;
import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.valrinia.intelligenceschool.location.CityLocationListener;
import com.valrinia.intelligenceschool.common.ContextInitializer;
import com.valrinia.intelligenceschool.module.communication.TestMessage.TestMessage;
import com.valrinia.intelligenceschool.module.communication.TestMessage.provider.TestMessageProvider;
import com.valrinia.intelligenceschool.module.communication.message.template.TestMessageTemplate;
import com.valrinia.intelligenceschool.util.PreferenceUtils;

import io.rong.imkit.RongIM;
import io.rong.push.RongPushClient;
import io.rong.push.pushconfig.PushConfig;

/**
 * Application类
 */
public class EleedaApplication extends MultiDexApplication {

    /**
     * 全局上下文
     */
    static Context appContext;

    /**
     * 定位客户端
     */
    static LocationClient locationClient;

    /**
     * 定位监听器
     */
    static CityLocationListener locationListener;

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化context
        ContextInitializer.getInstance().init(getApplicationContext());
        appContext = getApplicationContext();

        //初始化百度定位
        SDKInitializer.initialize(getApplicationContext());
        // The listener is only created here; this method does not register it with the client.
        locationClient = new LocationClient(getApplicationContext());
        locationListener = new CityLocationListener();
        initLocationOptions();
        String packageName = getApplicationInfo().packageName;
        String currentProcessName = getCurrentProcessName(getApplicationContext());
        // Application code runs in every process of the app, and the main process is the one named
        // after the package, so Rong setup and connection happen once, in that process.
        if (packageName.equals(currentProcessName)) {
            PushConfig config = new PushConfig.Builder()
                .enableMiPush("YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY")
                    .enableHWPush(true)
                .build();
            RongPushClient.setPushConfig(config);

            // Rong IM is initialised before the message type and templates are registered and
            // before connectRongIfMainProcess tries to connect.
            RongIM.init(this);
            RongManager.init(this);
            RongIM.registerMessageTemplate(new TestMessageTemplate());
            RongIM.registerMessageType(TestMessage.class);
            RongIM.registerMessageTemplate(new TestMessageProvider()); //可以自定义⼀个Provider来⾃定义展示模板
            connectRongIfMainProcess();
        }
    }

    /**
     * 获取全局上下文context
     * @return
     */
    public static Context getAppContext(){
        return appContext;
    }

    /**
     * 获取百度定位客户端
     * @return
     */
    public static LocationClient getLocationClient(){
        return locationClient;
    }

    /**
     * 获取百度定位监听器
     * @return
     */
    public static CityLocationListener getLocationListener() {
        return locationListener;
    }

    /**
     * 对定位客户端进行配置
     */
    private void initLocationOptions(){
        LocationClientOption locationOption = new LocationClientOption();
        locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // bd09ll is Baidu's longitude/latitude coordinate system, so the coordinates the listener
        // reads are in that system.
        locationOption.setCoorType("bd09ll");
        // A span of 1000 ms asks for a fix every second while the client runs;
        // CityLocationListener stops the client after its first result that is not an error.
        locationOption.setScanSpan(1000);
        locationOption.setIsNeedAddress(true);
        locationOption.setOpenGps(true);
        locationOption.setLocationNotify(true);
        locationOption.setIsNeedLocationDescribe(true);
        locationOption.setIsNeedLocationPoiList(true);
        locationOption.setIgnoreKillProcess(false);
        locationOption.SetIgnoreCacheException(false);
        locationOption.setEnableSimulateGps(false);
        locationClient.setLocOption(locationOption);
    }



    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        // Walks the running processes for the one whose pid matches this one; when none matches it
        // returns null, the caller's equals check fails and Rong setup is skipped.
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * 连接融云服务器
     */
    private void connectRongIfMainProcess() {
        // The token defaults to an empty string, so when no token has been saved no connection is
        // attempted.
        String token = (String) PreferenceUtils.getValue(this, "rong_token", "");
        if (!TextUtils.isEmpty(token)) {
            String curProcName = getCurrentProcessName(this);
            if (getPackageName().equals(curProcName)) {
                AppDataManager.getInstance().connect();
            }
        }
    }

}
