// Stand-in for Facebook Login (com.facebook.android:facebook-login/-common/-core), a sign-in service not rebuilt here:
// the outcome of a login.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
