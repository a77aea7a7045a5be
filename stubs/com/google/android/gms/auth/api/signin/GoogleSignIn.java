// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), a sign-in service not rebuilt here: signs in the account the run
// hands back for the sign-in intent. The result data carries String extras "id", "idToken",
// "email", "displayName", "photoUrl"; an int extra "statusCode" other than 0 (e.g. 12501, cancelled)
// or no data at all makes the sign-in fail with an ApiException of that status.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
    private static GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null)
            return Tasks.forException(new ApiException(Status.RESULT_INTERNAL_ERROR));
        int statusCode = data.getIntExtra("statusCode", CommonStatusCodes.SUCCESS);
        if (statusCode != CommonStatusCodes.SUCCESS)
            return Tasks.forException(new ApiException(new Status(statusCode)));
        String photoUrl = data.getStringExtra("photoUrl");
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra("id"),
                data.getStringExtra("idToken"), data.getStringExtra("email"),
                data.getStringExtra("displayName"), photoUrl != null ? Uri.parse(photoUrl) : null);
        synchronized (GoogleSignIn.class) {
            lastAccount = account;
        }
        return Tasks.forResult(account);
    }

    /**
     * Context ignored; the account lives in memory only, whereas the library stores it across
     * restarts.
     */
    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }
}
