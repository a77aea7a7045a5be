// Stand-in for Urban Airship (com.urbanairship.android:urbanairship-core), a push service not served here:
// a push, read from the extras it was delivered with; the alert is "com.urbanairship.push.ALERT".
package com.urbanairship.push;

import android.os.Bundle;

public class PushMessage {
    private final Bundle pushBundle;

    public PushMessage(Bundle pushBundle) {
        this.pushBundle = pushBundle != null ? pushBundle : new Bundle();
    }

    public String getAlert() {
        return pushBundle.getString("com.urbanairship.push.ALERT");
    }

    public String getExtra(String key, String defaultValue) {
        String value = pushBundle.getString(key);
        return value != null ? value : defaultValue;
    }
}
