// Stand-in for Facebook Login (com.facebook.android:facebook-login/-common/-core), a sign-in service not rebuilt here:
// the access token a login delivered.
package com.facebook;

public final class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
