// Stand-in for the Getui push SDK (com.igexin.sdk), whose real service keeps a connection to Getui's
// servers. This one runs in the app: initialize gives the device a client id (kept for the process),
// and what is pushed through pushTransmitMessage goes to the registered GTIntentService as an Intent,
// while the push service is running.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {

    private static PushManager instance;

    private Context appContext;
    private String clientId;
    private Class<? extends GTIntentService> intentService;
    private boolean running;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * Starts pushing to this device. The stand-in needs no service process of its own, so the
     * app's push service class is not started.
     */
    public synchronized void initialize(Context context, Class userServiceClass) {
        appContext = context.getApplicationContext();
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
        running = true;
        deliverClientId();
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        appContext = context.getApplicationContext();
        intentService = serviceClass;
        deliverClientId();
    }

    /** Stops the push service: nothing more is delivered until initialize is called again. */
    public synchronized void stopService(Context context) {
        running = false;
    }

    /**
     * The push server sends a transmitted message to this device. Returns false when it cannot be
     * delivered: the service is stopped or no intent service is registered.
     */
    public synchronized boolean pushTransmitMessage(byte[] payload) {
        if (!running || intentService == null) {
            return false;
        }
        Intent intent = new Intent(appContext, intentService);
        intent.putExtra(GTIntentService.EXTRA_TRANSMIT_MESSAGE, new GTTransmitMessage(payload));
        appContext.startService(intent);
        return true;
    }

    private void deliverClientId() {
        if (!running || intentService == null) {
            return;
        }
        Intent intent = new Intent(appContext, intentService);
        intent.putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId);
        appContext.startService(intent);
    }
}
