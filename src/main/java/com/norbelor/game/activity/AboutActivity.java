/*
 * Shows the About screen as a preference list loaded from an XML resource. onCreate sets the
 * layout, the status bar and the toolbar, then wires each preference. The version row shows the
 * app's version name, and three rows open WebActivity with the page passed in the "url" extra. The
 * contact row builds a mailto intent whose body carries device, OS, app version and network
 * details. The debug URL row is removed, so it never appears here.
 */
package com.norbelor.game.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.support.design.widget.Snackbar;

import com.norbelor.game.R;
import com.norbelor.game.activity.base.AppCompatPreferenceActivity;
import com.norbelor.game.util.Utils;
import com.norbelor.sdk.util.NetWorkUtils;

public class AboutActivity extends AppCompatPreferenceActivity {

    /**
     * Must run after setContentView; every key looked up here must exist in preferences_about,
     * since each result is used without a null check.
     */
    private void setupPreferences() {
        addPreferencesFromResource(R.xml.preferences_about);

        findPreference("preference_version").setSummary(Utils.getVersionName(getBaseContext()));

        findPreference("preference_open_source_license").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(AboutActivity.this, WebActivity.class);
                // A page bundled in the app's assets, reached through the file URL scheme rather
                // than over the network.
                intent.putExtra("url", "file:///android_asset/open_source_license.html");
                startActivity(intent);
                // Returning false reports the click as not consumed, so the default preference
                // handling still runs after the activity is started.
                return false;
            }
        });

        findPreference("preference_contact").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                contactByEmail();
                return false;
            }
        });

        findPreference("preference_user_license_agreement").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(AboutActivity.this, WebActivity.class);
                intent.putExtra("url", "http://www.videoapp.example/end-user-license-agreement.html");
                startActivity(intent);
                return false;
            }
        });

        findPreference("preference_privacy_policy").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(AboutActivity.this, WebActivity.class);
                intent.putExtra("url", "http://www.videoapp.example/privacy-policy.html");
                // Only this page also gets the "menu" extra, set to "deleteAccount".
                intent.putExtra("menu", "deleteAccount");
                startActivity(intent);
                return false;
            }
        });

        // The debug URL row is declared in the XML but dropped here on every build, so users never
        // see it.
        getPreferenceScreen().removePreference(findPreference("preference_debug_url"));
    }

    private void contactByEmail() {
        Intent intent = new Intent();
        // ACTION_SENDTO with a mailto URI limits the handlers offered to email apps.
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:feedback@videoapp.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_email_subject));
        intent.putExtra(Intent.EXTRA_TEXT, buildEmailContent());
        // With no app able to take the mailto intent, startActivity throws and a short Snackbar is
        // shown instead.
        try {
            startActivity(intent);
        } catch (Exception e) {
            Snackbar.make(getListView(), getString(R.string.contact_email_not_found), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Any failure while gathering details leaves the result as the empty string, so the email
     * opens with an empty body instead of failing.
     */
    private String buildEmailContent() {
        String res = "";
        try {
            String deviceInfo = Build.MANUFACTURER + " - " + Build.MODEL;
            String osVersion = Build.VERSION.RELEASE;
            String appVersion = Utils.getVersionName(AboutActivity.this);
            String networkStatus = NetWorkUtils.getNetworkType(this);
            // The format string gets five arguments; the fifth is always passed as an empty
            // string.
            res = getString(R.string.contact_email_content, deviceInfo, osVersion, appVersion, networkStatus, "");
        } catch (Exception e) {
        }
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTransparentStatusBar();
        setupToolbar();
        setupPreferences();
    }
}
