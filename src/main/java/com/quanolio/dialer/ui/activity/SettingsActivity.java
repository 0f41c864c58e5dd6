/*
 * Hosts the app's preference screen. The activity only places SettingsFragment in its container,
 * and the fragment wires three list preferences from the preference XML. A theme change applies a
 * night mode and restarts the activity, while default-page and SIM choices only show their chosen
 * entry as the summary. The SIM list is built from the device's phone accounts once
 * READ_PHONE_STATE is granted, either right away or after the permission request returns.
 */
package com.quanolio.dialer.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.quanolio.dialer.R;

import java.util.List;

import logging.AppLog;
import app.dialer.ContactTextUtils;
import app.dialer.SimUtils;

/**
 * Activity that shows the {@link SettingsFragment}.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Uses replace with the tag "fragment", so a repeated onCreate swaps in a fresh fragment
     * instead of stacking another one in the container.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Display the fragment as the main content.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment, new SettingsFragment(), "fragment")
                .commit();
    }

    /**
     * Every change listener here returns true, so the preference saves each new value after its
     * handler runs.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {

        /**
         * Applies the selected theme and restarts the activity.
         *
         * @param preference The theme preference.
         */
        private boolean onThemeSelected(Preference preference, Object newValue) {
            ListPreference pref = (ListPreference) preference;
            CharSequence[] entries = pref.getEntries();
            int index = pref.findIndexOfValue((String) newValue);
            pref.setSummary(entries[index]);
            // The stored value is a numeric string that is passed straight to AppCompatDelegate as
            // the night mode, so the entry values must be AppCompatDelegate mode constants.
            int newTheme = Integer.parseInt((String) newValue);
            AppCompatDelegate.setDefaultNightMode(newTheme);
            // Finishing and restarting with the same intent rebuilds the screen under the new
            // mode.
            requireActivity().finish();
            startActivity(requireActivity().getIntent());
            return true;
        }
        /**
         * Shared by the default-page and SIM preferences; it only shows the chosen entry's label
         * as the summary.
         */
        private static boolean onDefaultPageSelected(Preference preference, Object newValue) {
            ListPreference pref = (ListPreference) preference;
            CharSequence[] entries = pref.getEntries();
            int index = pref.findIndexOfValue((String) newValue);
            pref.setSummary(entries[index]);
            return true;
        }

        /**
         * Fills the SIM preference with one entry per phone account plus a final option whose
         * value is the preference's default value. With two accounts that gives three entries, and
         * index 2 holds that option.
         */
        private void loadSimAccounts() {

            if (!ContactTextUtils.hasPermission(getContext(), android.Manifest.permission.READ_PHONE_STATE)) {
                AppLog.warn("READ_PHONE_STATE permission was not granted");
                return;
            }

            // Load SIM accounts
            TelecomManager telecomManager =
                    (TelecomManager) requireContext().getSystemService(Context.TELECOM_SERVICE);
            ListPreference simPref = findPreference(getString(R.string.pref_sim_select_key));

            List<PhoneAccountHandle> accounts =
                    SimUtils.Companion.getInstance(requireContext()).getPhoneAccounts();

            int accountSize = accounts.size();
            boolean isDefaultPick =
                    SimUtils.Companion.getInstance(requireContext()).isDefaultValue(simPref.getValue());

            if (accountSize == 1 && isDefaultPick) {
                // If we only have one SIM and the default preference value
                // disable the SIM choice preference
                simPref.setSummary(getString(R.string.pref_sim_select_disabled));
                simPref.setEnabled(false);
            } else {
                // One entry per SIM account plus the 'register both sim' option
                CharSequence[] entries = new CharSequence[accountSize + 1];
                CharSequence[] values = new CharSequence[accountSize + 1];

                for (int i = 0; i <accountSize ; i++) {
                    // Labels come from TelecomManager and values are account ids, the same kind of
                    // id the call screen compares when switching SIMs.
                    entries[i] = telecomManager.getPhoneAccount(accounts.get(i)).getLabel();
                    values[i] = accounts.get(i).getId();
                }

                entries[accountSize] = getString(R.string.register_both_sim);
                values[accountSize] = getString(R.string.pref_sim_select_default_value);

                simPref.setEntries(entries);
                simPref.setEntryValues(values);
                // Set after the new entries, so getEntry matches the stored value against the new
                // list.
                simPref.setSummary(simPref.getEntry());
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Builds the SIM list that onCreatePreferences skipped while the permission was
            // missing.
            if (requestCode == 10) {
                if (ContactTextUtils.isGranted(grantResults)) {
                    loadSimAccounts();
                }
            }
        }

        @Override
        public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
            setPreferencesFromResource(R.xml.preference, rootKey);
            Preference.OnPreferenceChangeListener themeListener = this::onThemeSelected;
            Preference.OnPreferenceChangeListener defaultPageListener = SettingsFragment::onDefaultPageSelected;

            // Each summary starts as the currently selected entry, and the listeners keep it
            // current after that.
            ListPreference defaultPagePref = findPreference(getString(R.string.pref_default_page_key));
            if(defaultPagePref != null) {
                defaultPagePref.setOnPreferenceChangeListener(defaultPageListener);
                defaultPagePref.setSummary(defaultPagePref.getEntry());
            }

            ListPreference themePref = findPreference(getString(R.string.pref_app_theme_key));
            if(themePref != null) {
                themePref.setOnPreferenceChangeListener(themeListener);
                themePref.setSummary(themePref.getEntry());
            }

            ListPreference simPref = findPreference(getString(R.string.pref_sim_select_key));
            if (simPref != null) {
                // The SIM preference reuses the default-page handler, which only updates its
                // summary.
                simPref.setOnPreferenceChangeListener(defaultPageListener);
            }

            // check for READ_PHONE_STATE before attempting to load SIM accounts
            if (!ContactTextUtils.hasPermission(getContext(),
                    android.Manifest.permission.READ_PHONE_STATE)) {
                // Without the permission, building the SIM list waits for
                // onRequestPermissionsResult.
                ContactTextUtils.requestPermission(this,
                        android.Manifest.permission.READ_PHONE_STATE);
            } else {
                loadSimAccounts();
            }

        }
    }
}
