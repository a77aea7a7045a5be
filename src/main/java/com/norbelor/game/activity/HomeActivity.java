/*
 * Hosts the home screen in a HomeFragment and, on each creation, routes any incoming notification
 * payload and deep link. It then applies the once-a-day user increase and checks whether Google
 * Play services are available, showing the library's error dialog if they are not.
 */
package com.norbelor.game.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.norbelor.game.R;
import com.norbelor.game.activity.base.BaseActivity;
import com.norbelor.game.application.AppSettings;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.service.DeepLinkHelper;
import com.norbelor.game.service.NotificationHelper;
import com.norbelor.game.util.IncreaseUserBombsOrExperienceUtils;
import com.norbelor.game.view.fragment.HomeFragment;

public class HomeActivity extends BaseActivity {
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(R.layout.activity_home_layout);
        fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_layout, new HomeFragment()).commit();
        // Notification routing needs a non-empty "type" extra, while deep-link handling runs
        // whenever an intent is present.
        if (getIntent() != null) {
            String type = getIntent().getStringExtra("type");
            String value = getIntent().getStringExtra("value");
            if (!TextUtils.isEmpty(type))
                NotificationHelper.openByType(type, value, this);
            DeepLinkHelper.handleDeepLink(this, null);
        }
        applyUserSettings();
        checkGooglePlayServices();
    }

    /**
     * Runs only for a signed-in user: on a new day it calls increase(0), and the new-day check
     * runs before setStartAppDate records this start.
     */
    private void applyUserSettings() {
        GameVideoFacade facade = GameVideoFacade.shareInstance();
        if (facade.currentUser != null) {
            if (AppSettings.isNewDay()) {
                IncreaseUserBombsOrExperienceUtils.increase(0);
            }
            AppSettings.setStartAppDate(this);
        }
    }

    private void checkGooglePlayServices() {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int status = api.isGooglePlayServicesAvailable(this);
        Log.e("google", "google play service status:" + status);
        if (status != ConnectionResult.SUCCESS) {
            // Any status other than SUCCESS shows the library's error dialog, with 1000 as its
            // request code.
            api.getErrorDialog(this, status, 1000).show();
        }
    }
}
