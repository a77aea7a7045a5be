// Stand-in for Urban Airship (com.urbanairship.android:urbanairship-core), a push service not served here:
// a receiver that hands the intent it gets to the callbacks. The intent's extras are the push
// (PushMessage); int extra "com.urbanairship.push.NOTIFICATION_ID" is the posted notification, String
// extra "com.urbanairship.push.BUTTON_ID" an action button. Actions: com.urbanairship.push.RECEIVED,
// .OPENED, .DISMISSED; com.urbanairship.CHANNEL_CREATED, .CHANNEL_UPDATED, .CHANNEL_REGISTRATION_FAILED.
package com.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.push.PushMessage;

public class AirshipReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null)
            return;
        PushMessage message = new PushMessage(intent.getExtras());
        int notificationId = intent.getIntExtra("com.urbanairship.push.NOTIFICATION_ID", -1);
        NotificationInfo info = new NotificationInfo(message, notificationId);
        // The channel id is read through UAirship.shared(), which in this stub never waits for
        // take-off; the library's shared() blocks until take-off has finished.
        String channelId = UAirship.shared().getPushManager().getChannelId();
        switch (action) {
            case "com.urbanairship.push.RECEIVED":
                onPushReceived(context, message, notificationId != -1);
                if (notificationId != -1)
                    onNotificationPosted(context, info);
                break;
            case "com.urbanairship.push.OPENED":
                String buttonId = intent.getStringExtra("com.urbanairship.push.BUTTON_ID");
                boolean handled = buttonId != null
                        ? onNotificationOpened(context, info, new ActionButtonInfo(buttonId))
                        : onNotificationOpened(context, info);
                // Not handled: open the app, as Airship does.
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (!handled && launch != null)
                    context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case "com.urbanairship.push.DISMISSED":
                onNotificationDismissed(context, info);
                break;
            case "com.urbanairship.CHANNEL_CREATED":
                onChannelCreated(context, channelId);
                break;
            case "com.urbanairship.CHANNEL_UPDATED":
                onChannelUpdated(context, channelId);
                break;
            case "com.urbanairship.CHANNEL_REGISTRATION_FAILED":
                onChannelRegistrationFailed(context);
                break;
        }
    }

    protected void onChannelCreated(Context context, String channelId) {
    }

    protected void onChannelUpdated(Context context, String channelId) {
    }

    protected void onChannelRegistrationFailed(Context context) {
    }

    protected void onPushReceived(Context context, PushMessage message, boolean notificationPosted) {
    }

    protected void onNotificationPosted(Context context, NotificationInfo notificationInfo) {
    }

    /** Returns true when it launched an activity itself. */
    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo) {
        return false;
    }

    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo, ActionButtonInfo actionButtonInfo) {
        return false;
    }

    protected void onNotificationDismissed(Context context, NotificationInfo notificationInfo) {
    }

    public static class NotificationInfo {
        private final PushMessage message;
        private final int notificationId;

        NotificationInfo(PushMessage message, int notificationId) {
            this.message = message;
            this.notificationId = notificationId;
        }

        public PushMessage getMessage() {
            return message;
        }

        public int getNotificationId() {
            return notificationId;
        }
    }

    public static class ActionButtonInfo {
        private final String buttonId;

        ActionButtonInfo(String buttonId) {
            this.buttonId = buttonId;
        }

        public String getButtonId() {
            return buttonId;
        }
    }
}
