/*
 * Handles incoming Firebase Cloud Messaging messages. Data payloads are only logged. A message
 * with a notification part is turned into a local notification that shows its body and opens
 * HomeActivity. The notification is posted on channel "bangbang", which is created here as well so
 * that it exists even if MyAutopilot has not registered it yet.
 */
package com.norbelor.game.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norbelor.game.R;
import com.norbelor.game.activity.HomeActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private String logTag = "message";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.e(logTag, remoteMessage.toString());

        if (remoteMessage.getData().size() > 0) {
            Log.d(logTag, "Message data payload: " + remoteMessage.getData());
        }

        // Only the body is used; the title is fixed in showNotification.
        if (remoteMessage.getNotification() != null) {
            Log.d(logTag, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            showNotification(remoteMessage.getNotification().getBody());
        }
    }

    //This method is only generating push notification
    private void showNotification(String messageBody) {
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP brings an existing HomeActivity forward and removes the activities above it,
        // instead of stacking a new copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets this PendingIntent fire only once, and request code 0 is shared by
        // every notification built here.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The channel id must match the one created below and in MyAutopilot; on API 26 and later,
        // a notification on an unknown channel is not shown.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "bangbang")
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle("FCM Message")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("bangbang",
                    getApplicationContext().getString(R.string.custom_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each new message replace the previous notification rather than add
        // another.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
