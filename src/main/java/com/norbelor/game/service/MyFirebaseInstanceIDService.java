/*
 * Logs each refreshed Firebase instance ID token at error level, then defers to the base service's
 * own refresh handling.
 */
package com.norbelor.game.service;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        //To displaying token on logcat
        Log.e("refreshedToken", refreshedToken);

        super.onTokenRefresh();
    }

}
