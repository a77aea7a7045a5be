/*
 * Signs the user in with Facebook, Twitter or Google, turns that provider's token into a Firebase
 * credential, then logs the Firebase user in to the game server. A click shows a loading dialog
 * and starts one provider flow; its result comes back through onActivityResult or an SDK callback
 * and is passed to signInWithCredential, whose success calls loginToServer. Failures at each stage
 * go through showError, which posts a delayed message to the handler that shows a failure dialog.
 * For Facebook and Google a Timer sets timedOut after 30 seconds, after which a late Firebase
 * result is ignored. Callbacks reach the activity through the SoftReference that rememberActivity
 * sets.
 */
package com.norbelor.game.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.TwitterAuthProvider;
import com.norbelor.game.R;
import com.norbelor.game.activity.base.BaseActivity;
import com.norbelor.game.application.GameApplication;
import com.norbelor.game.data.GameVideoException;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.IncreasedBombsAndXpModel;
import com.norbelor.game.data.entity.UserModel;
import com.norbelor.game.data.listener.DataRequestListener;
import com.norbelor.game.util.DialogUtils;
import com.norbelor.game.util.IncreaseUserBombsOrExperienceUtils;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Login screen that signs the user in to Firebase through Facebook, Twitter or Google, then logs
 * in to the game server with the Firebase user; on success it sets result 101, broadcasts
 * "com.norbelor.game.login" and finishes.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult for Google sign-in and matched in
     * onActivityResult; every result is also handed to the Facebook and Twitter clients there.
     */
    private static int googleSignInRequestCode = 1000;

    private TextView facebookView, twitterView, googleView;
    private GoogleSignInClient googleSignInClient;
    /**
     * Created only when its flow starts, so callbackManager and twitterAuthClient stay null until
     * then, which onActivityResult checks before forwarding results.
     */
    private CallbackManager callbackManager;
    private TwitterAuthClient twitterAuthClient;
    private String logTag = "firebase";
    private FirebaseAuth firebaseAuth;

    /**
     * Delay handed to Timer.schedule: 30000 ms is 30 seconds from the click to the timeout error.
     */
    private static int TIMEOUT_MILLIS = 30000;//Authentication timeout time
    /**
     * Reset to false on every click, set to true on the Timer thread when the timeout fires, and
     * read in the Firebase completion listener to drop a result that arrives after the timeout
     * error.
     */
    private boolean timedOut = false;//Whether to time out


    /**
     * Handles message 400 posted by showError: it closes the loading dialog and shows a dialog
     * with the login-failed text followed by the message text. It reads the activity through
     * activityRef, so nothing is shown once the reference is null or cleared.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            LoginActivity mActivity = null;
            if (activityRef != null)
                mActivity = activityRef.get();
            if (mActivity != null) {
                switch (msg.what) {
                    case 400:
                        DialogUtils.dismissLoadingDialog();
                        String msgTip = (String) msg.obj;
                        alertDialog = new AlertDialog.Builder(mActivity)
                                .setMessage(mActivity.getString(R.string.login_failed) + msgTip)
                                .setPositiveButton(mActivity.getString(R.string.button_positive), null)
                                .show();
                        break;
                }
            }
        }
    };

    /**
     * Kept so that showError and the Facebook cancel callback can dismiss the dialog currently
     * shown before another one appears.
     */
    AlertDialog alertDialog;
    /**
     * Read by the SDK callbacks, the timer task and the handler; it stays null until
     * rememberActivity runs, so each flow calls rememberActivity before registering its callback.
     */
    public SoftReference<LoginActivity> activityRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_layout);
        initViews();
        initFirebase();
    }

    private void initViews() {
        facebookView = (TextView) findViewById(R.id.tv_facebook);
        twitterView = (TextView) findViewById(R.id.tv_twitter);
        googleView = (TextView) findViewById(R.id.tv_google);

        facebookView.setOnClickListener(this);
        twitterView.setOnClickListener(this);
        googleView.setOnClickListener(this);
    }

    private void initFirebase() {
        firebaseAuth = FirebaseAuth.getInstance();
    }

    /**
     * Requests an ID token, which firebaseAuthWithGoogle needs for the Firebase credential, plus
     * email and profile. The chosen account returns to onActivityResult under
     * googleSignInRequestCode.
     */
    private void startGoogleSignIn() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_android_client_id))
                .requestEmail()
                .requestProfile()
                .build();

        googleSignInClient = GoogleSignIn.getClient(this, gso);

        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, googleSignInRequestCode);
    }


    /**
     * A new CallbackManager is made on each attempt, and onActivityResult forwards results to it.
     * The callback is registered before logInWithReadPermissions so the login result has a
     * receiver.
     */
    private void startFacebookLogin() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager loginManager = LoginManager.getInstance();
        rememberActivity();
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.e(logTag, "facebook:onSuccess:" + loginResult);
                        LoginActivity mActivity = activityRef != null ? activityRef.get() : null;
                        if (mActivity != null)
                            mActivity.handleFacebookAccessToken(loginResult.getAccessToken());
                    }

                    // A cancel closes any open dialog and the loading dialog and stops the timer,
                    // but shows no error.
                    @Override
                    public void onCancel() {
                        Log.e(logTag, "facebook:onCancel");
                        LoginActivity mActivity = activityRef != null ? activityRef.get() : null;
                        if (mActivity != null) {
                            if (alertDialog != null) {
                                alertDialog.dismiss();
                                alertDialog = null;
                            }
                            DialogUtils.dismissLoadingDialog();
                        }
                        cancelTimeout();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.e(logTag, "facebook:onError", error);
                        LoginActivity mActivity = activityRef != null ? activityRef.get() : null;
                        if (mActivity != null) {
                            mActivity.showError(error.getMessage());
                        }
                    }
                }
        );


        // Read permissions requested from Facebook: the email address and the public profile.
        List<String> permissions = new ArrayList<>();
        permissions.add("email");
        permissions.add("public_profile");
        loginManager.logInWithReadPermissions(this, permissions);
    }

    /**
     * Initializes the Twitter SDK on every attempt with the key and secret from string resources,
     * then authorizes. No timeout timer is started on this path. The result is delivered to this
     * callback when onActivityResult forwards it to twitterAuthClient.
     */
    private void startTwitterLogin() {
        TwitterAuthConfig authConfig = new TwitterAuthConfig(getString(R.string.twitter_consumer_key),
                getString(R.string.twitter_consumer_secret));

        Twitter.initialize(new TwitterConfig.Builder(this)
                .twitterAuthConfig(authConfig)
                .build());

        twitterAuthClient = new TwitterAuthClient();
        rememberActivity();
        twitterAuthClient.authorize(this, new Callback<TwitterSession>() {
            @Override
            public void failure(TwitterException e) {
                Log.e(logTag, "Failure logging in to Twitter. " + e.getMessage());
                LoginActivity mActivity = activityRef != null ? activityRef.get() : null;
                if (mActivity != null)
                    mActivity.showError(e.getMessage());
            }

            @Override
            public void success(Result<TwitterSession> result) {
                LoginActivity mActivity = activityRef != null ? activityRef.get() : null;
                if (mActivity != null)
                    mActivity.handleTwitterSession(result.data);
                Log.e(logTag, "twitterLogin:success" + result);
            }
        });
    }

    /**
     * Wraps the Facebook access token string in a Firebase credential.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        Log.e(logTag, "handleFacebookAccessToken:" + token);

        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        signInWithCredential(credential);
    }

    /**
     * Builds the Firebase credential from the Google ID token alone, with a null access token.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.e(logTag, "firebaseAuthWithGoogle:" + acct.getId());

        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        signInWithCredential(credential);
    }

    /**
     * Final step shared by all three providers. The listener does nothing if the activity is gone,
     * finishing, or has already timed out, because the timeout error is then on screen. On success
     * it cancels the timer before the server login, so the timeout cannot fire during that
     * request. On failure it shows the exception message, or an empty string when there is none.
     */
    private void signInWithCredential(AuthCredential credential) {
        rememberActivity();
        firebaseAuth
                .signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        LoginActivity mActivity = activityRef != null ? activityRef.get() : null;
                        if (mActivity != null && !mActivity.isFinishing())
                            if (!mActivity.timedOut) {
                                if (task.isSuccessful()) {
                                    // Sign in success, log in to the game server
                                    Log.e(logTag, "signInWithCredential:success");
                                    mActivity.cancelTimeout();
                                    mActivity.loginToServer();
                                } else {
                                    // If sign in fails, display a message to the user.
                                    Log.e(logTag, "signInWithCredential:failure", task.getException());
                                    if (task.getException() != null)
                                        mActivity.showError(task.getException().getMessage());
                                    else
                                        mActivity.showError("");
                                }
                            }
                    }
                });
    }

    /**
     * The Twitter credential needs both the session's token and its secret.
     */
    private void handleTwitterSession(TwitterSession session) {
        Log.e(logTag, "handleTwitterSession:" + session);

        AuthCredential credential = TwitterAuthProvider.getCredential(
                session.getAuthToken().token,
                session.getAuthToken().secret);

        signInWithCredential(credential);

    }

    /**
     * Dismisses the previous dialog and removes any pending message 400 before posting a new one
     * 100 ms later. Two errors within 100 ms therefore produce a single dialog with the second
     * text. It also stops the timer so no timeout error follows.
     */
    private void showError(String tip) {
        rememberActivity();
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        handler.removeMessages(400);
        Message msg = Message.obtain();
        msg.what = 400;
        msg.obj = tip;
        handler.sendMessageDelayed(msg, 100);
        cancelTimeout();
    }

    /**
     * Handles Google sign-in here by request code. The same result is then passed to the Facebook
     * and Twitter clients, if they were created.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == googleSignInRequestCode) {


            // getResult throws ApiException when sign-in failed or was cancelled, and the catch
            // turns that into showError.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                Log.e(logTag, "Google sign in failed", e);
                showError(e.getMessage());
            }


        }

        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        if (twitterAuthClient != null) {
            twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Cleared so that a timeout from an earlier attempt does not make this attempt's Firebase
        // result be ignored.
        timedOut = false;
        switch (v.getId()) {
            case R.id.tv_facebook:
                // The Facebook flow starts the timer before login and the Google flow starts it
                // after launching the intent; the Twitter flow starts none.
                startTimeoutTimer();
                DialogUtils.showLoadingDialog(this);
                startFacebookLogin();
                break;

            case R.id.tv_twitter:
                DialogUtils.showLoadingDialog(this);
                startTwitterLogin();
                break;

            case R.id.tv_google:
                DialogUtils.showLoadingDialog(this);
                startGoogleSignIn();
                startTimeoutTimer();
                break;
        }
    }

    /**
     * Copies the current Firebase user into a UserModel: the uid as the third-party id, the photo
     * URL or "" when there is none, and the provider id as the source. If no user is signed in, an
     * empty model is sent.
     */
    private void loginToServer() {
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        UserModel userModel = new UserModel();
        if (firebaseUser != null) {
            userModel.setThirdId("" + firebaseUser.getUid());
            userModel.setEmail(firebaseUser.getEmail());
            userModel.setPictureUrl(firebaseUser.getPhotoUrl() != null ? firebaseUser.getPhotoUrl().toString() : "");
            userModel.setName(firebaseUser.getDisplayName());
            userModel.setSource(firebaseUser.getProviderId());
        }
        GameVideoFacade.shareInstance().userLogin(userModel, new DataRequestListener.DataListener() {
            @Override
            public void beginRequest() {
            }

            @Override
            public void failed(GameVideoException e) {
                Log.e("login", "login failed");
                showError(e.getMessage());
            }

            @Override
            public void success(Object obj) {
                // The result is taken as a list with the logged-in UserModel at index 0 and,
                // optionally, an IncreasedBombsAndXpModel at index 1.
                ArrayList<Object> objects = (ArrayList<Object>) obj;
                onUserLoginData(objects);
            }

            public void onUserLoginData(ArrayList<Object> objects) {
                Log.e("login", "login success:" + objects.get(0));
                if (objects.get(0) == null) {// Login success but without login data
                    showError("");
                } else {// login data initialized success
                    // Show a toast for any bombs and experience gained by this login
                    if (objects.size() > 1) {
                        // For example, bombNew 2 and xpNew 5 give the bombs text, a tab, then the
                        // experience text; both at 0 leave the string empty and no toast is shown.
                        // The tab precedes the experience text even when there is no bombs text.
                        IncreasedBombsAndXpModel increasedBombsAndXpModel = (IncreasedBombsAndXpModel) objects.get(1);
                        String increasedTips = "";
                        if (increasedBombsAndXpModel.getBombNew() > 0) {
                            increasedTips += GameApplication.getInstance().getString(R.string.increased_user_bombs, increasedBombsAndXpModel.getBombNew());
                        }
                        if (increasedBombsAndXpModel.getXpNew() > 0) {
                            increasedTips += "\t" + GameApplication.getInstance().getString(R.string.increased_user_experience, increasedBombsAndXpModel.getXpNew());
                        }
                        if (increasedTips.length() > 0)
                            Toast.makeText(GameApplication.getInstance(), increasedTips, Toast.LENGTH_SHORT).show();
                    }
                    onLoginSuccess(((UserModel) objects.get(0)).getName());
                }
            }
        });

    }

    /**
     * Cancels any earlier timer first, so at most one timeout is pending. After 30 s the task runs
     * on the Timer thread, sets timedOut, and posts the timeout error to the UI thread, because
     * showError touches dialogs and the handler.
     */
    private void startTimeoutTimer() {
        cancelTimeout();
        timeoutTimer = new Timer();
        rememberActivity();
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                LoginActivity mActivity = activityRef != null ? activityRef.get() : null;
                if (mActivity != null && !mActivity.isFinishing()) {
                    mActivity.timedOut = true;
                    mActivity.rememberActivity();
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoginActivity mActivity = activityRef != null ? activityRef.get() : null;
                            if (mActivity != null)
                                mActivity.showError(LoginActivity.this.getString(R.string.exception_time_out));
                        }
                    });
                }
            }
        };
        timeoutTimer.schedule(timeoutTask, TIMEOUT_MILLIS);
    }

    private Timer timeoutTimer;
    private TimerTask timeoutTask;

    /**
     * Nulls both fields after cancelling, so later calls do nothing. Any exception thrown while
     * cancelling is swallowed.
     */
    private void cancelTimeout() {
        try {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
            if (timeoutTask != null) {
                timeoutTask.cancel();
                timeoutTask = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Closes the loading dialog and toasts the user's name. It then returns result code 101 to the
     * caller, broadcasts the login action and finishes.
     */
    public void onLoginSuccess(String userName) {
        IncreaseUserBombsOrExperienceUtils.setIncreaseState(0);
        DialogUtils.dismissLoadingDialog();

        Toast.makeText(LoginActivity.this, this.getString(R.string.login_success) + userName, Toast.LENGTH_SHORT).show();
        setResult(101);
        Intent intent = new Intent("com.norbelor.game.login");
        sendBroadcast(intent);
        LoginActivity.this.finish();
    }

    /**
     * Makes a new soft reference only when there is none or it has been cleared, then returns its
     * referent.
     */
    public LoginActivity rememberActivity() {
        if (activityRef == null || activityRef.get() == null)
            activityRef = new SoftReference<LoginActivity>(this);
        return activityRef.get();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer and drops every pending handler message, so no error dialog is shown for
        // a destroyed activity.
        cancelTimeout();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
