/*
 * Collects an email address and a message, checks that both are filled in, and sends them with a
 * device summary through GameVideoFacade.userFeedBack. onCreate builds the layout and calls
 * initViews, which prefills the email from the signed-in user and wires the send icon to
 * submitFeedback. The request callbacks show and hide a loading dialog, and they act only while
 * activityRef, set by getActivityReference when the request begins, still holds the activity. A
 * successful send closes the screen once its confirmation Snackbar is dismissed.
 */
package com.norbelor.game.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.norbelor.game.R;
import com.norbelor.game.activity.base.BaseActivity;
import com.norbelor.game.data.GameVideoException;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.FeedbackModel;
import com.norbelor.game.data.listener.DataRequestListener;
import com.norbelor.game.util.DialogUtils;
import com.norbelor.game.util.StringUtils;
import com.norbelor.game.util.Utils;

import java.lang.ref.SoftReference;

public class FeedbackActivity extends BaseActivity {
    /**
     * Soft handle to this activity, filled in by getActivityReference when a request begins; the
     * send callbacks do nothing while it is null or its referent has been cleared.
     */
    public SoftReference<FeedbackActivity> activityRef;
    private EditText emailInput;
    private EditText contentInput;
    private ImageView sendImage;

    /**
     * Checks the email before the content, so only one message shows at a time and focus moves to
     * the first empty field; returns true only when neither check fails.
     */
    private boolean validateInput(String email, String content) {
        boolean valid = false;
        if (StringUtils.isEmpty(email)) {
            Snackbar.make(emailInput, getString(R.string.feedback_mail_empty), Snackbar.LENGTH_SHORT).show();
            emailInput.requestFocus();
        } else if (StringUtils.isEmpty(content)) {
            Snackbar.make(contentInput, getString(R.string.feedback_content_empty), Snackbar.LENGTH_SHORT).show();
            contentInput.requestFocus();
        } else
            valid = true;
        return valid;
    }

    private void initViews() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        emailInput = (EditText) findViewById(R.id.et_email);
        contentInput = (EditText) findViewById(R.id.et_content);
        sendImage = (ImageView) findViewById(R.id.img_send);
        // When a user is signed in with a non-empty email, it is prefilled and the cursor is moved
        // to its end, e.g. a 14-character address puts the selection at 14.
        if (GameVideoFacade.shareInstance().currentUser != null && !StringUtils.isEmpty(GameVideoFacade.shareInstance().currentUser.getEmail())) {
            emailInput.setText(GameVideoFacade.shareInstance().currentUser.getEmail());
            emailInput.setSelection(emailInput.getText().toString().length());
        }
        sendImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitFeedback();
            }
        });
    }

    private void submitFeedback() {
        // Both fields are trimmed before validation and sending, so surrounding spaces are never
        // part of the feedback.
        String email = emailInput.getText().toString().trim();
        String content = contentInput.getText().toString().trim();
        if (validateInput(email, content)) {
            FeedbackModel feedback = new FeedbackModel();
            feedback.setEmail(email);
            feedback.setContent(content);
            feedback.setExtral(getDeviceInfo());
            GameVideoFacade.shareInstance().userFeedBack(feedback, new DataRequestListener.DataListener() {
                @Override
                public void beginRequest() {
                    // Sets activityRef here so that success and failed below can tell whether the
                    // activity is still reachable.
                    getActivityReference();
                    DialogUtils.showLoadingDialog(FeedbackActivity.this);
                }

                @Override
                public void success(Object result) {
                    onFeedbackSent((String) result);
                }

                public void onFeedbackSent(String result) {
                    if ((activityRef != null ? activityRef.get() : null) != null) {
                        Log.e("feedback", "feedback success:" + result);
                        DialogUtils.dismissLoadingDialog();
                        // The screen finishes only when the Snackbar is dismissed, so the
                        // confirmation is shown before the activity closes.
                        Snackbar.make(contentInput, getString(R.string.feedback_succeed), Snackbar.LENGTH_SHORT).addCallback(new Snackbar.Callback() {
                            @Override
                            public void onDismissed(Snackbar snackbar, int event) {
                                super.onDismissed(snackbar, event);
                                finish();
                            }
                        }).show();
                    }
                }

                @Override
                public void failed(GameVideoException exception) {
                    if ((activityRef != null ? activityRef.get() : null) != null) {
                        Log.e("feedback", "feedback failed:" + exception.getMessage());
                        DialogUtils.dismissLoadingDialog();
                        // On failure the dialog is hidden but the activity and the typed text
                        // stay, so the user can tap send again.
                        Snackbar.make(contentInput, getString(R.string.feedback_failed), Snackbar.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Builds three lines, each a label and a tab: maker and model joined by " - ", the Android
     * release, and the app version name.
     */
    private String getDeviceInfo() {
        String deviceInfo = "";
        try {
            String version = Build.VERSION.RELEASE;
            deviceInfo = "Manufacturer & Model:\t" + Build.MANUFACTURER + " - " + Build.MODEL + "\n" +
                    "System Version:\t" + version + "\n" + "App Version:\t" + Utils.getVersionName(this);
        } catch (Exception e) {
            // device info is optional; leave it empty
        }
        return deviceInfo;
    }

    /**
     * Creates a new SoftReference to this activity when none exists or the old one was cleared,
     * then returns its referent.
     */
    public FeedbackActivity getActivityReference() {
        if (activityRef == null || activityRef.get() == null)
            activityRef = new SoftReference<>(this);
        return activityRef.get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setupWindow();
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        // Every menu item is reported as handled; only the home item does anything, acting like
        // the back button.
        return true;
    }
}
