// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), not served here: signs in the user the
// credential names. The uid is derived from the provider and its token; email, name and photo come
// from the Google account the Google Sign-In stand-in received for that token, when it is one.
package com.google.firebase.auth;

import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null)
            instance = new FirebaseAuth();
        return instance;
    }

    /** Fails when the credential carries no token. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (TextUtils.isEmpty(credential.token))
            return Tasks.forException(new Exception("The supplied auth credential is malformed or has expired."));
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(null);
        if (!"google.com".equals(credential.provider) || account == null || !credential.token.equals(account.getIdToken()))
            account = null;
        String uid = UUID.nameUUIDFromBytes((credential.provider + ":" + credential.token).getBytes())
                .toString().replace("-", "");
        currentUser = new FirebaseUser(uid, credential.provider,
                account != null ? account.getEmail() : null,
                account != null ? account.getDisplayName() : null,
                account != null ? account.getPhotoUrl() : null);
        return Tasks.forResult(new AuthResult() {
        });
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
