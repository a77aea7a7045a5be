// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), not served here: credentials from a Facebook access token.
package com.google.firebase.auth;

public class FacebookAuthProvider {

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken, null);
    }
}
