// Stand-in for Firebase Messaging (com.google.firebase:firebase-messaging), a push service not rebuilt
// here: a message made from the extras FCM delivers. "gcm.notification.body" (or ".title") makes the
// notification part; other keys not starting with "gcm." or "google.", and not "from", are the data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();
    private Notification notification;

    public RemoteMessage(Bundle extras) {
        if (extras == null)
            return;
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String && !key.startsWith("gcm.") && !key.startsWith("google.") && !key.equals("from"))
                data.put(key, (String) value);
        }
        if (extras.containsKey("gcm.notification.body") || extras.containsKey("gcm.notification.title"))
            notification = new Notification(extras.getString("gcm.notification.body"));
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
