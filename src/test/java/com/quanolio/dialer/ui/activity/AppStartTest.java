/*
 * Launches MainActivity with the package's launcher intent, after granting contacts, call-log and
 * phone permissions. It checks that the tab strip shows the recents title first and the contacts
 * title second.
 */
package com.quanolio.dialer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;


import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.quanolio.dialer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsMainActivityWithRecentsAndContactsTabs() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so its startup sees them as already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        // The intent the package manager resolves for the launcher, with the MAIN action and
        // LAUNCHER category.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        SmartTabLayout tabs = activity.findViewById(R.id.view_pager_tab);
        // Tabs are TextViews at positions 0 and 1; comparing against string resources keeps the
        // check independent of locale.
        assertEquals(app.getString(R.string.recents_list_title), ((TextView) tabs.getTabAt(0)).getText().toString());
        assertEquals(app.getString(R.string.contacts_list_title), ((TextView) tabs.getTabAt(1)).getText().toString());
    }
}
