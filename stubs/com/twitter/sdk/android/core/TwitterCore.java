// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core), a sign-in service not served here: holds the
// session manager, whose active session is the one the last sign-in delivered (see TwitterAuthClient).
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static TwitterCore instance;
    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    public static synchronized TwitterCore getInstance() {
        // Works before Twitter.initialize; Twitter Kit throws.
        if (instance == null)
            instance = new TwitterCore();
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
