// Stand-in for Urban Airship (com.urbanairship.android:urbanairship-core), a push service not served here:
// automaticTakeOff, called at app start, makes the class named by the manifest meta-data
// "com.urbanairship.autopilot", takes off with its options and hands it the ready UAirship.
package com.urbanairship;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public abstract class Autopilot {

    public static synchronized void automaticTakeOff(Context context) {
        Autopilot autopilot;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String className = info.metaData != null ? info.metaData.getString("com.urbanairship.autopilot") : null;
            if (className == null)
                return;
            autopilot = (Autopilot) Class.forName(className).newInstance();
        } catch (Exception e) {
            Log.e("Autopilot", "Unable to take off automatically", e);
            return;
        }
        // The returned options are dropped, unlike Airship, which takes off with them.
        autopilot.createAirshipConfigOptions(context);
        UAirship.takeOff(context);
        autopilot.onAirshipReady(UAirship.shared());
    }

    /** Null: the default options. */
    public AirshipConfigOptions createAirshipConfigOptions(Context context) {
        return null;
    }

    public abstract void onAirshipReady(UAirship airship);
}
