/*
 * Turns incoming push messages into one local notification. onMessageReceived takes the title and
 * body from the notification payload and optional settings from the data map, then
 * showNotification builds the tap intent, the channel and the notification itself. Messages
 * without a notification payload, or with an empty title or body, are dropped.
 */
package com.aldaren.photocollage.catfacepro.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.aldaren.photocollage.catfacepro.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import unnamed.TextHelper;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            // A data-only message has no notification part, so it returns here and nothing is
            // shown.
            if (notification == null) return;
            String title = notification.getTitle(),
                    body = notification.getBody();
            if (TextHelper.isEmpty(title) || TextHelper.isEmpty(body)) return;
            String channelName = "News", link = null;
            boolean noSound = false;
            Map<String, String> data = remoteMessage.getData();
            if (data != null && !data.isEmpty()) {
                String name = data.get("channel_name");
                if (!TextHelper.isEmpty(name))
                    channelName = name;
                link = data.get("link");
                // Boolean.parseBoolean gives true only for "true" in any letter case. For example
                // "TRUE" becomes true, while "yes" or a missing key gives false.
                noSound = Boolean.parseBoolean(data.get("no_sound"));
            }
            showNotification(title, body,
                    channelName, link, noSound);
        } catch (Exception ignored) {
        }
    }

    private void showNotification(String title, String message,
                                  String channelName, String link, boolean noSound) {

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(
                        Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) return;

        Intent intent;
        if (!TextHelper.isEmpty(link) && (link.startsWith("market://")
                || link.startsWith("http://") || link.startsWith("https://")))
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        else intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        String channelId = getString(R.string.default_notification_channel_id);
        // The notification is ongoing and not auto-cancelled, so tapping it does not remove it.
        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(false)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(PendingIntent.getActivity(
                        this, 1 /* Request code */, intent, PendingIntent
                                .FLAG_UPDATE_CURRENT)).setStyle(
                        new NotificationCompat.BigTextStyle().bigText(message)
                );

        // On API 26 and later the channel's settings govern sound, so this flag only affects
        // devices below that.
        if (!noSound)
            notifyBuilder.setSound(RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // The channel has to exist before notify on API 26 and later. Creating it again with the
        // same id updates its name from the message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 2 means each new message replaces the one shown before.
        notificationManager.notify(2, notifyBuilder.build());
    }
}
