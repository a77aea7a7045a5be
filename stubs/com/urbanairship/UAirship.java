// Stand-in for Urban Airship (com.urbanairship.android:urbanairship-core), a push service not served here:
// the shared instance; shared() never waits for take-off.
package com.urbanairship;

import android.content.Context;

import com.urbanairship.push.PushManager;

public class UAirship {
    private static UAirship sharedAirship;
    private static Context applicationContext;
    private final PushManager pushManager = new PushManager();

    static synchronized void takeOff(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized UAirship shared() {
        if (sharedAirship == null)
            sharedAirship = new UAirship();
        return sharedAirship;
    }

    public static synchronized Context getApplicationContext() {
        return applicationContext;
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}
