// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core), a sign-in service not served here: an error of the
// kit.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String detailMessage) {
        super(detailMessage);
    }
}
