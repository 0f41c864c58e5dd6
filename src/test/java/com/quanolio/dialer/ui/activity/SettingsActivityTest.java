/*
 * Robolectric tests of the settings screen. They cover the SIM list before and after
 * READ_PHONE_STATE is granted, the default page choice carried into MainActivity, and the theme
 * change that restarts settings. A further test covers the list being disabled when only one SIM
 * exists. Preferences are looked up through the fragment tagged "fragment" by their key strings.
 */
package com.quanolio.dialer.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.viewpager.widget.ViewPager;

import app.loader.FakeProviders;

import com.quanolio.dialer.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * The default night mode is static, process-wide state, so it is reset after each test to keep
     * one test's theme out of the next.
     */
    @After
    public void resetTheme() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private static ListPreference pref(SettingsActivity activity, int key) {
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentByTag("fragment");
        return fragment.findPreference(activity.getString(key));
    }

    @Test
    public void themeRestartsDefaultPageOpensMainAndSimListFillsOnceGranted() {
        // Two SIMs exist, but READ_PHONE_STATE is not granted yet.
        FakeProviders.sim("sim1", "Movistar");
        FakeProviders.sim("sim2", "Vodafone");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListPreference sims = pref(settings, R.string.pref_sim_select_key);
        // Without the permission, the list holds a single entry.
        assertEquals(1, sims.getEntries().length);

        // Opening settings requests only READ_PHONE_STATE.
        ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // After the grant and the callback, the list is rebuilt: both SIM names plus the entry for
        // registering both, which makes three entries.
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(new CharSequence[]{"Movistar", "Vodafone", settings.getString(R.string.register_both_sim)}, sims.getEntries());

        ListPreference page = pref(settings, R.string.pref_default_page_key);
        // callChangeListener only asks whether the value is accepted, so setValue stores it
        // separately. The summary then names the contacts list for value "1".
        assertTrue(page.callChangeListener("1"));
        page.setValue("1");
        assertEquals(settings.getString(R.string.contacts_list_title), page.getSummary().toString());
        FakeProviders.install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A new MainActivity reads the stored default page and opens its pager at index 1.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());

        ListPreference theme = pref(settings, R.string.pref_app_theme_key);
        // Accepting the theme value applies the night mode at once, then finishes settings and
        // starts a new settings activity.
        assertTrue(theme.callChangeListener(String.valueOf(AppCompatDelegate.MODE_NIGHT_YES)));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(settings.isFinishing());
        assertEquals(SettingsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oneSimOnTheDefaultValueDisablesTheSimList() {
        // The permission is granted before the activity starts, so the one SIM is read on first
        // load.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        FakeProviders.sim("sim1", "Movistar");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListPreference sims = pref(settings, R.string.pref_sim_select_key);
        // With one SIM and the default value, the list is disabled and its summary explains why.
        assertFalse(sims.isEnabled());
        assertEquals(settings.getString(R.string.pref_sim_select_disabled), sims.getSummary().toString());
    }
}
