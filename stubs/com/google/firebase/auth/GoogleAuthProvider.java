// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), not served here: credentials from a Google ID token.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken != null ? idToken : accessToken, null);
    }
}
