/*
 * Follows the permission gate. MainActivity, started without permissions, launches
 * PermissionsActivity. That screen's button requests exactly MainActivity.PERMISSIONS. Once the
 * grant is reported back, the screen finishes, and resuming MainActivity no longer redirects to
 * it.
 */
package com.quanolio.dialer.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.loader.FakeProviders;

import com.quanolio.dialer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {
    @Test
    public void missingPermissionShowsTheScreenWhichRequestsThemUntilGranted() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Nothing has been granted yet, so setup must start the permissions screen.
        Intent shown = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), shown.getComponent().getClassName());

        PermissionsActivity screen = Robolectric.buildActivity(PermissionsActivity.class, shown).setup().get();
        screen.findViewById(R.id.ask_permissions_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(MainActivity.PERMISSIONS, request.requestedPermissions);
        // The permissions are granted in the fake before the callback, so any check made inside
        // onRequestPermissionsResult sees them as granted. The all-zero array means
        // PERMISSION_GRANTED for each entry, because that constant is 0.
        FakeProviders.grantAll();
        int[] granted = new int[request.requestedPermissions.length];
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        assertTrue(screen.isFinishing());

        // Earlier started intents are cleared, so the null check below only sees what pause and
        // resume start.
        shadowOf(main.get()).clearNextStartedActivities();
        main.pause().resume();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }
}
