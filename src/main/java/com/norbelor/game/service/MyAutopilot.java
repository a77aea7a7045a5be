/*
 * Hooks into Airship start-up. The configuration is the library's default from the superclass.
 * Once Airship is ready, user notifications are enabled, and on Android 8.0 and later a
 * default-importance channel "bangbang" is registered; MyFirebaseMessagingService posts to that
 * channel.
 */
package com.norbelor.game.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import com.norbelor.game.R;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.Autopilot;
import com.urbanairship.UAirship;

public class MyAutopilot extends Autopilot {


    @Override
    public AirshipConfigOptions createAirshipConfigOptions(@NonNull Context context) {
        return super.createAirshipConfigOptions(context);
    }

    @Override
    public void onAirshipReady(@NonNull UAirship airship) {
        airship.getPushManager().setUserNotificationsEnabled(true);
        // Notification channels exist only from API 26. Registering an existing id again does not
        // duplicate the channel, so repeated start-ups are harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = UAirship.getApplicationContext();
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel channel = new NotificationChannel("bangbang",
                    context.getString(R.string.custom_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(channel);
        }
    }
}
