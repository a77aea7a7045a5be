// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core), a sign-in service not served here: keeps the
// active session.
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    private T activeSession;

    public synchronized T getActiveSession() {
        return activeSession;
    }

    public synchronized void setActiveSession(T session) {
        activeSession = session;
    }
}
