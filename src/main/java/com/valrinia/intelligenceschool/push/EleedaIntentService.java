/*
 * Handles callbacks from the push SDK's intent service. A transparent message payload is decoded
 * as text, parsed into a PushMessage and shown as a system notification that opens
 * NotificationActivity with the raw payload when tapped. When the app is running, a broadcast also
 * tells it that home data changed. The client id is saved in preferences under "client_id"; the
 * remaining callbacks only log or do nothing.
 */
package com.valrinia.intelligenceschool.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.app.EleedaApplication;
import com.valrinia.intelligenceschool.log.Logger;
import com.valrinia.intelligenceschool.util.PreferenceUtils;
import com.valrinia.intelligenceschool.util.PushHelper;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

import org.json.JSONException;

public class EleedaIntentService extends GTIntentService {
    @Override
    public void onReceiveServicePid(Context context, int i) {
        Logger.info("GTIntentService", "-----onReceiveServicePid");
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        byte[] payload = gtTransmitMessage.getPayload();
        if (payload != null) {
            // new String(byte[]) decodes with the platform default charset.
            String data = new String(payload);
            showNotification(context, data);

            // The broadcast is sent with a receiver permission, so only receivers holding that
            // permission get it.
            if(PushHelper.isAppRunning(context)){
                Intent intent = new Intent("action_home_data_change");
                EleedaApplication.getAppContext().sendBroadcast(intent, "com.eleeda.define.permission.broadcast.receiver");
            }

            Logger.debug("GetuiSdkDemo", "receiver payload : " + data);
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Logger.info("GTIntentService", "onReceiveClientId -> " + "clientId = " + clientid);
        // Stored under "client_id" so that other code can read the id later.
        PreferenceUtils.putValue(context, "client_id", clientid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {
        Logger.info("GTIntentService", "-----onReceiveOnlineState");
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
        Logger.info("GTIntentService", "-----onReceiveCommandResult");
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
        Logger.info("GTIntentService", "-----onNotificationMessageArrived");
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
    }

    /**
     * A payload that does not parse as a PushMessage produces no notification, but
     * onReceiveMessageData still sends its broadcast.
     */
    private void showNotification(Context context,String data){
        PushMessage msg;
        try {
            msg = new PushMessage(data);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        // From Android O on, a notification needs a channel, so the "default" channel is created
        // here; creating an existing channel again has no effect, and below O the channel id is
        // not used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_NAME = "default";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_NAME, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            builder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_NAME);
            notificationManager.createNotificationChannel(notificationChannel);
        } else {
            builder = new NotificationCompat.Builder(getApplicationContext(), "");
        }

        builder.setAutoCancel(true);						//是否自动消失，boolean
        builder.setContentText(msg.getMsg());
        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setSmallIcon(R.drawable.ic_launcher_app);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_app));
        Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6");
        builder.setSound(uri);
        builder.setDefaults(Notification.DEFAULT_ALL);
        Intent it = new Intent(context,NotificationActivity.class);
        it.putExtra("push_data_key",data);
        // A random request code per notification makes each PendingIntent likely to be distinct,
        // so FLAG_UPDATE_CURRENT does not overwrite an earlier notification's extras. The same
        // value is used as the notification id, so notifications do not replace each other;
        // dividing by 1000 only shrinks it, e.g. 1234567890 becomes 1234567.
        int requestCode = UUID.randomUUID().hashCode();
        requestCode = requestCode / 1000;
        PendingIntent pi = PendingIntent.getActivity(context, requestCode, it, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pi);
        Notification notification = builder.build();
        // tickerText is set directly on the built Notification rather than through the builder.
        notification.tickerText = msg.getMsg();
        notificationManager.notify(requestCode, notification);
    }
}
