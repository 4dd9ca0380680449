// Stand-in for the Getui push SDK (com.igexin.sdk): the app's push receiver. PushManager starts it
// with an Intent carrying the client id or a transmitted message, and onHandleIntent hands each to
// the subclass' callback.
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends IntentService {

    static final String EXTRA_CLIENT_ID = "com.igexin.sdk.client_id";
    static final String EXTRA_TRANSMIT_MESSAGE = "com.igexin.sdk.transmit_message";

    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // This stub only passes on a client id and transmitted messages. It never calls
        // onReceiveServicePid, onReceiveOnlineState, onReceiveCommandResult or the two
        // notification callbacks, which the real SDK's service calls.
        if (intent.hasExtra(EXTRA_CLIENT_ID)) {
            onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
        }
        GTTransmitMessage message = (GTTransmitMessage) intent.getSerializableExtra(EXTRA_TRANSMIT_MESSAGE);
        if (message != null) {
            onReceiveMessageData(this, message);
        }
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage message);

    public abstract void onReceiveClientId(Context context, String clientId);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage message);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage message);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage message);
}
