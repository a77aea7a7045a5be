// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core), a sign-in service not served here: authorize
// starts the sign-in for result (request code 140); the run answers it with RESULT_OK and String
// extras "token" and "secret" (success; a String extra "userName" carries the profile, and the session
// becomes TwitterCore's active one), or with an extra "error" or RESULT_CANCELED (failure).
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    private static final int REQUEST_CODE = 140;
    private Callback<TwitterSession> callback;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        // Null callback accepted; Twitter Kit throws IllegalArgumentException.
        this.callback = callback;
        activity.startActivityForResult(new Intent("com.twitter.sdk.android.AUTHORIZE")
                .setPackage(activity.getPackageName()), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null)
            return;
        Callback<TwitterSession> callback = this.callback;
        this.callback = null;
        String error = data != null ? data.getStringExtra("error") : null;
        if (resultCode == Activity.RESULT_OK && error == null && data != null && data.getStringExtra("token") != null) {
            TwitterSession session = new TwitterSession(new TwitterAuthToken(data.getStringExtra("token"),
                    data.getStringExtra("secret")), data.getStringExtra("userName"));
            // Active session held in memory only; Twitter Kit persists it.
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            callback.success(new Result<>(session));
        } else
            callback.failure(new TwitterException(error != null ? error : "Authorization failed, request was canceled."));
    }
}
