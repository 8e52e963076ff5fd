// Stand-in for Firebase Messaging's RemoteMessage (only AndroidX builds are served).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Notification notification;
    private final Map<String, String> data;

    /**
     * A message with a notification payload when title or body is given, and a data payload.
     */
    public RemoteMessage(String title, String body, Map<String, String> data) {
        // Firebase's RemoteMessage has no such public constructor, and its Builder cannot set a
        // notification payload.
        this.notification = title != null || body != null ? new Notification(title, body) : null;
        this.data = data != null ? new HashMap<>(data) : new HashMap<String, String>();
    }

    /**
     * The notification payload, or null for a data-only message.
     */
    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return Collections.unmodifiableMap(data);
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
