/*
 * Feeds RemoteMessages straight into the messaging service and reads the results from
 * Robolectric's shadow NotificationManager. receive sets up a new service for each message and
 * returns the shadow. Notifications posted by earlier calls in the same test therefore stay
 * visible, which is how replacement is checked. channelName looks up the notification's channel
 * through the real manager and reads its name.
 */
package com.aldaren.photocollage.catfacepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.aldaren.photocollage.catfacepro.activity.MyFirebaseMessagingService;
import com.aldaren.photocollage.catfacepro.activity.SplashActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

/**
 * A push message with a title and a body shows a notification whose tap opens the
 * message's link, on the channel the message names; one without either shows nothing.
 */
public class MessagingTest extends AppTestBase {

    @Test
    public void messageShowsNotificationOpeningItsLink() {
        Map<String, String> data = new HashMap<>();
        data.put("channel_name", "Offers");
        data.put("link", "market://details?id=org.example.cats");
        ShadowNotificationManager notifications = receive(new RemoteMessage("New frames", "Ten new cat frames", data));

        // The notification is read under id 2. The second message, read under the same id with
        // only one notification present, shows that it replaces the first.
        Notification notification = notifications.getNotification(2);
        assertEquals("New frames", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ten new cat frames", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Offers", channelName(notification));
        // getSavedIntent gives the intent wrapped in the PendingIntent, so its action and data can
        // be checked without firing it.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("market://details?id=org.example.cats"), open.getData());

        // The next message takes its place; without a web or store link its tap opens the app, and
        // without a channel name it goes to "News".
        data.put("link", "cats://frames");
        data.remove("channel_name");
        notifications = receive(new RemoteMessage("Hello", "Cats", data));
        assertEquals(1, notifications.getAllNotifications().size());
        notification = notifications.getNotification(2);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("News", channelName(notification));
    }

    @Test
    public void messageWithoutTitleOrBodyShowsNothing() {
        // Three cases post nothing: a null title with a body, a title with an empty body, and both
        // null with only a link in the data.
        assertTrue(receive(new RemoteMessage(null, "Body", null)).getAllNotifications().isEmpty());
        assertTrue(receive(new RemoteMessage("Title", "", null)).getAllNotifications().isEmpty());
        Map<String, String> data = new HashMap<>();
        data.put("link", "market://details?id=org.example.cats");
        assertTrue(receive(new RemoteMessage(null, null, data)).getAllNotifications().isEmpty());
    }

    private CharSequence channelName(Notification notification) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The name is read from the channel registered with the manager, found by the
        // notification's channel id.
        return manager.getNotificationChannel(notification.getChannelId()).getName();
    }

    private ShadowNotificationManager receive(RemoteMessage message) {
        // setupService creates the service and runs its onCreate before the message is handed to
        // it.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message);
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
