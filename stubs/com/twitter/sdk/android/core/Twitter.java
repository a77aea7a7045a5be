// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core), a sign-in service not served here: keeps the
// settings the kit is started with.
package com.twitter.sdk.android.core;

public class Twitter {
    private static TwitterConfig config;

    public static synchronized void initialize(TwitterConfig config) {
        Twitter.config = config;
    }
}
