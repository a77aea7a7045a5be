// Stand-in for Urban Airship (com.urbanairship.android:urbanairship-core), a push service not served here:
// this install's push channel.
package com.urbanairship.push;

import java.util.UUID;

public class PushManager {
    /**
     * New each run, unlike Airship's channel, which is registered and kept across runs.
     */
    private final String channelId = UUID.randomUUID().toString();
    private boolean userNotificationsEnabled;

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public boolean getUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }

    public String getChannelId() {
        return channelId;
    }
}
