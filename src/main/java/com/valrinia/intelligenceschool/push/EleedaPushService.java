/*
 * Empty Android service class handed to the push SDK; it does no work of its own.
 */
package com.valrinia.intelligenceschool.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推推送服务：交给 PushManager.initialize 的服务类，推送消息由 EleedaIntentService 接收
 */
public class EleedaPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service.
        return null;
    }
}
