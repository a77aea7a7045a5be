/*
 * Listens for Urban Airship channel and push events; most callbacks only log. When a notification
 * is opened, the "com.urbanairship.in_app" extra is parsed as JSON into AirshipInAppMessageModel,
 * and the type and value from its extra object are forwarded to
 * NotificationHelper.startHomeWithExtra, which starts HomeActivity. Returning true from
 * onNotificationOpened tells the library that the app launched its own activity; returning false
 * leaves the launch to the library.
 */
package com.norbelor.game.service;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.norbelor.game.data.entity.AirshipInAppMessageModel;
import com.norbelor.sdk.util.JsonToBeanParser;
import com.urbanairship.AirshipReceiver;
import com.urbanairship.push.PushMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAirshipReceiver extends AirshipReceiver {

    @Override
    protected void onChannelCreated(@NonNull Context context, @NonNull String channelId) {
        Log.i("MyAirshipReceiver", "Channel created. Channel Id:" + channelId + ".");
    }

    @Override
    protected void onChannelUpdated(@NonNull Context context, @NonNull String channelId) {
        Log.i("MyAirshipReceiver", "Channel updated. Channel Id:" + channelId + ".");
    }

    @Override
    protected void onPushReceived(@NonNull Context context, @NonNull PushMessage message, boolean notificationPosted) {
        Log.i("MyAirshipReceiver", "Received push message. Alert: " + message.getAlert() + ". posted notification: " + notificationPosted);
        // getExtra returns the given default "" when the key is absent.
        Log.e("notification-extra:", " message.getExtra()--" + message.getExtra("com.urbanairship.in_app", ""));
    }

    @Override
    protected void onNotificationPosted(@NonNull Context context, @NonNull NotificationInfo notificationInfo) {
        Log.i("MyAirshipReceiver", "Notification posted. Alert: " + notificationInfo.getMessage().getAlert() + ". NotificationId: " + notificationInfo.getNotificationId());
    }

    @Override
    protected boolean onNotificationOpened(@NonNull Context context, @NonNull NotificationInfo notificationInfo) {
        Log.i("MyAirshipReceiver", "Notification opened. Alert: " + notificationInfo.getMessage().getAlert() + ". NotificationId: " + notificationInfo.getNotificationId());
        Log.e("notification-extra:", " message.getExtra()--" + notificationInfo.getMessage().getExtra("com.urbanairship.in_app", ""));
        AirshipInAppMessageModel bean;
        // Both start empty so that any parse failure falls through to the false return below.
        String type = "", value = "";
        try {
            // An absent extra yields "", which new JSONObject rejects with a JSONException. That
            // exception is caught below, leaving type and value empty.
            bean = JsonToBeanParser.parse(new JSONObject(notificationInfo.getMessage().getExtra("com.urbanairship.in_app", "")), AirshipInAppMessageModel.class);
            type = bean.getExtra().getType();
            value = bean.getExtra().getValue();
            Log.e("notification-extra:", "type:" + type + "--value:" + value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both fields must be non-empty; for example, a "video" type without an id is not routed
        // and the library handles the open.
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(value)) {
            NotificationHelper.startHomeWithExtra(type, value);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onNotificationOpened(@NonNull Context context, @NonNull NotificationInfo notificationInfo, @NonNull ActionButtonInfo actionButtonInfo) {
        Log.i("MyAirshipReceiver", "Notification action button opened. Button ID: " + actionButtonInfo.getButtonId()  + ". NotificationId: " + notificationInfo.getNotificationId());
        return false;
    }

    @Override
    protected void onNotificationDismissed(@NonNull Context context, @NonNull NotificationInfo notificationInfo) {
        Log.i("MyAirshipReceiver", "Notification dismissed. Alert: " + notificationInfo.getMessage().getAlert() + ". " + "Notification ID: " + notificationInfo.getNotificationId());
    }

    @Override
    protected void onChannelRegistrationFailed(@NonNull Context context) {
        Log.i("MyAirshipReceiver", "Channel registration failed.");
    }

}
