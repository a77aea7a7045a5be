// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core), a sign-in service not served here: the outcome
// of a request.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
