/*
 * Checks one CallService lifecycle driven through TelecomFake. While the service is bound,
 * getInstance returns it and ErrorReporter.handleCrash records last_in_call as true in
 * crash_reports. A call that goes from dialing to disconnected shows the disconnected toast. After
 * onUnbind the instance is null and the flag reads false.
 */
package com.quanolio.dialer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telecom.Call;

import com.quanolio.dialer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import reporting.ErrorReporter;

/** CallService's bind/unbind and removed-call handling. */
@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {

    @Test
    public void bindPublishesAndRegisters_callRemovedToasts_unbindClears() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences crashes = app.getSharedPreferences("crash_reports", Context.MODE_PRIVATE);
        TelecomFake telecom = new TelecomFake();
        // TelecomFake's constructor has already created and bound the service, so the published
        // instance is that same object.
        assertSame(telecom.service, CallService.getInstance());
        ErrorReporter.Companion.handleCrash(app);
        // The default is false, so this passes only if handleCrash stored true while the service
        // was bound.
        assertTrue(crashes.getBoolean("last_in_call", false));

        telecom.add("c1", "600111222", Call.STATE_DIALING, null);
        // Going straight from dialing to disconnected is the removed-call path that posts the
        // toast.
        telecom.setState("c1", Call.STATE_DISCONNECTED);
        assertEquals(app.getString(R.string.status_call_disconnected), ShadowToast.getTextOfLatestToast());

        telecom.service.onUnbind(new Intent());
        assertNull(CallService.getInstance());
        ErrorReporter.Companion.handleCrash(app);
        // The default is true here, so only an explicit false written after unbind passes.
        assertFalse(crashes.getBoolean("last_in_call", true));
    }
}
