/*
 * Settings screen built from the preferences_settings XML resource, with handlers on the push
 * switch and on the clear-cache and about entries.
 */
package com.norbelor.game.view.fragment;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.annotation.Nullable;

import com.norbelor.game.R;

public class SettingFragment extends PreferenceFragment {

    /**
     * These keys must match keys in preferences_settings, since each findPreference result is used
     * without a null check.
     */
    public static String pushPreferenceKey = "preference_push";
    public static String clearCachePreferenceKey = "preference_clear_cache";
    public static String aboutPreferenceKey = "preference_about";

    private void initPreferences() {
        addPreferencesFromResource(R.xml.preferences_settings);
        // Returning false from a click listener leaves the click unhandled, so the preference's
        // default click handling still runs.
        findPreference(clearCachePreferenceKey).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return false;
            }
        });

        SwitchPreference pushPreference = (SwitchPreference) findPreference(pushPreferenceKey);
        pushPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            // Returning true accepts the new switch value, so it is saved.
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return true;
            }
        });

        findPreference(aboutPreferenceKey).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return false;
            }
        });
    }

    /**
     * The preferences are loaded once, when the fragment is created.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPreferences();
    }
}
