// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), not served here: a provider's token handed to
// FirebaseAuth.signInWithCredential.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String token;
    final String secret;

    AuthCredential(String provider, String token, String secret) {
        this.provider = provider;
        this.token = token;
        this.secret = secret;
    }
}
