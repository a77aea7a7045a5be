// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), not served here: signs in the user the
// credential names. The uid is derived from the provider and its token; email, name and photo come
// from the Google account the Google Sign-In stand-in received for that token, name and photo from
// Facebook's current Profile when the current AccessToken is that token, and name from Twitter's
// active session (TwitterSession.getUserName) when its token is that token.
package com.google.firebase.auth;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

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
        // Same provider and token always give the same 32-hex-digit uid here; Firebase assigns
        // uids itself.
        String uid = UUID.nameUUIDFromBytes((credential.provider + ":" + credential.token).getBytes())
                .toString().replace("-", "");
        String email = account != null ? account.getEmail() : null;
        String name = account != null ? account.getDisplayName() : null;
        Uri photo = account != null ? account.getPhotoUrl() : null;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Profile profile = Profile.getCurrentProfile();
        if ("facebook.com".equals(credential.provider) && accessToken != null && profile != null
                && credential.token.equals(accessToken.getToken())) {
            name = profile.getName();
            photo = profile.getProfilePictureUri(200, 200);
        }
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if ("twitter.com".equals(credential.provider) && session != null
                && credential.token.equals(session.getAuthToken().token))
            name = session.getUserName();
        currentUser = new FirebaseUser(uid, credential.provider, email, name, photo);
        return Tasks.forResult(new AuthResult() {
        });
    }

    /**
     * Held in memory only; Firebase keeps the user across restarts.
     */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
