// Stand-in for Facebook Login (com.facebook.android:facebook-login/-common/-core), a sign-in service not rebuilt here:
// logInWithReadPermissions starts the login for result (request code 64206); the run answers it
// with RESULT_OK and a String extra "access_token" (success; String extras "name" and "picture" carry
// the profile, made the current Profile with the current AccessToken), an extra "error" (error), or
// RESULT_CANCELED (cancel), and the registered callback hears it.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static final int REQUEST_CODE = 64206;
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                String error = data != null ? data.getStringExtra("error") : null;
                if (error != null)
                    callback.onError(new FacebookException(error));
                else if (resultCode == Activity.RESULT_OK && data != null) {
                    AccessToken accessToken = new AccessToken(data.getStringExtra("access_token"));
                    String picture = data.getStringExtra("picture");
                    AccessToken.setCurrentAccessToken(accessToken);
                    Profile.setCurrentProfile(new Profile(data.getStringExtra("name"), picture != null ? Uri.parse(picture) : null));
                    callback.onSuccess(new LoginResult(accessToken));
                }
                else
                    callback.onCancel();
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.LOGIN").setPackage(activity.getPackageName())
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
