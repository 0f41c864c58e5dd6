/*
 * Checks that MainActivity turns the custom CALL action into a placed call in two ways: when the
 * action is the launching intent, and when it arrives later as a local broadcast.
 * FakeProviders.next reports each started call as its action and tel URI. A default SIM account is
 * registered before the activity starts.
 */
package com.quanolio.dialer.ui.activity;

import static app.loader.FakeProviders.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.loader.FakeProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void callActionPlacesTheCallAsIntentAndAsLocalBroadcast() {
        FakeProviders.install();
        FakeProviders.setDefaultAccount(FakeProviders.sim("sim1", "SIM 1"));
        Intent push = new Intent("com.quanolio.action.CALL").putExtra("call_to_number", "600111222");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        assertEquals(Intent.ACTION_CALL + " tel: 600111222", next(activity));

        // The same intent object is reused with a different number. The main looper is then idled
        // so the registered receiver runs before the check.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(push.putExtra("call_to_number", "611222333"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_CALL + " tel: 611222333", next(activity));
    }
}
