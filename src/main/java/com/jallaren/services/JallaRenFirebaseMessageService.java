/*
 * Receives Firebase Cloud Messaging callbacks. Every incoming message is logged. When
 * remoteMessage.getNotification() is non-null, the service creates the high-importance channel "jallaren" and
 * posts a notification whose tap opens the class of JallaRenStatus.instance().mainActivity. New
 * registration tokens are only logged.
 */
package com.jallaren.services;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jallaren.model.JallaRenStatus;

public class JallaRenFirebaseMessageService extends FirebaseMessagingService {

    private final String TAG = "FirebasePushLog";

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        if (!remoteMessage.getData().isEmpty()) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Nothing is shown to the user unless this branch runs; a message for which h() returns
        // null ends after logging.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            Log.d(TAG, "Message Notification Title: " + remoteMessage.getNotification().getTitle());

            // 构建通知
            Log.d(TAG, "创建通知 ------- ");
            String channel_id = "jallaren";//通道id
            String channel_name = "jallaren";//通道名
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channel_id, channel_name, importance);
            notificationChannel.setDescription("channel_description");
            // Creating a channel whose id already exists does not add a second one, so repeating
            // this on every message leaves a single "jallaren" channel.
            getApplicationContext().getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);
            //获取游戏ICON
            final int icon = getApplicationContext().getApplicationInfo().icon;
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channel_id)
                    .setSmallIcon(icon)  //使用游戏icon
                    .setContentTitle(remoteMessage.getNotification().getTitle())
                    .setContentText(remoteMessage.getNotification().getBody())
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);

            // 设置点击事件
            Intent intent = new Intent(getApplicationContext(), JallaRenStatus.instance().mainActivity.getClass());
            // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later. The fixed
            // request code 0 with the same intent makes each call return the same PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder.setContentIntent(pendingIntent);

            // 展示通知
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // The fixed id 1001 makes each new message replace the previous notification
                // instead of adding another.
                notificationManager.notify(1001, notificationBuilder.build());
            }

            // 检查通知权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                //未获取权限
                Log.d(TAG, "no push permission");
            }
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // The token is only written to the log; nothing here passes it on.
        Log.d(TAG, "new Token: " + token);
    }
}
