// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), not served here: credentials from a Twitter token and secret.
package com.google.firebase.auth;

public class TwitterAuthProvider {

    public static AuthCredential getCredential(String token, String secret) {
        return new AuthCredential("twitter.com", token, secret);
    }
}
