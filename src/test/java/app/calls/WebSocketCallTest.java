/*
 * Checks how a call reaches the CRM test server. A live call refreshes the token, opens a
 * WebSocket and streams its states over it. A handshake refused for its token leads to another
 * refresh. A call ended before its socket opens is sent by POST, and a missing token logs the user
 * out. Each test logs in a fresh account through CrmRule and drives call states with TelecomFake,
 * while CrmRule.await pumps the main looper until the server has recorded the expected requests or
 * socket messages.
 */
package app.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.telecom.Call;
import app.crm.CrmClient;
import app.crm.CrmRule;
import com.quanolio.dialer.R;
import com.quanolio.dialer.service.TelecomFake;
import crm.CrmServer;


import java.util.Collections;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebSocketCallTest {
    @Rule public final CrmRule rule = new CrmRule();
    private CrmServer.Account account;
    private TelecomFake telecom;

    @Before
    public void setUp() throws Exception {
        account = rule.crm.addAccount("ana@example.com", "secret");
        rule.logIn(account);
        telecom = new TelecomFake();
    }

    @Test
    public void liveCallRefreshesTheTokenAndRegistersThroughTheSocket() throws Exception {
        // A dialing call is outbound and opens the socket. The first request the server sees must
        // be the token refresh, and the socket's Authorization header must carry the refreshed
        // token now stored in preferences.
        telecom.add("c1", "600111222", Call.STATE_DIALING, null);
        CrmRule.await(() -> rule.crm.socketMessages.size() == 1);
        assertEquals("POST /api/token/refresh", rule.crm.requests.get(0));
        assertEquals("Bearer " + rule.prefs.getSecureString(R.string.access_token), rule.crm.socketAuthorizations.get(0));
        JSONObject opening = new JSONObject(rule.crm.socketMessages.get(0));
        assertEquals("600111222", opening.getString("number"));
        assertEquals("outbound", opening.getString("direction"));

        // Going ACTIVE produces the second socket message, whose status is in-progress.
        telecom.setState("c1", Call.STATE_ACTIVE);
        CrmRule.await(() -> rule.crm.socketMessages.size() == 2);
        assertEquals("in-progress", new JSONObject(rule.crm.socketMessages.get(1)).getString("status"));
        telecom.setState("c1", Call.STATE_DISCONNECTED); // closes the socket, then Telecom destroys the call
        CrmRule.await(() -> rule.crm.socketMessages.contains("close 1000"));
        // The pause and idle let the rest of the disconnect run after the close frame. The record
        // must then be stored under the opening message's gsm_uuid with via "socket", and no POST
        // /api/calls may have been made.
        Thread.sleep(300);
        TelecomFake.idle();
        assertFalse(rule.crm.requests.contains("POST /api/calls")); // saved through the socket
        assertEquals("socket", rule.crm.calls.get(opening.getString("gsm_uuid")).getString("via"));
    }

    @Test
    public void socketRefusedForItsTokenRenewsTheTokenAndReopens() throws Exception {
        rule.crm.tokenLifetime = -10; // the refresh hands out an expired token, so the handshake gets 401
        telecom.add("c1", "600111222", Call.STATE_DIALING, null);
        CrmRule.await(() -> rule.crm.server.getRequestCount() >= 2);
        rule.crm.tokenLifetime = 3600;
        CrmRule.await(() -> rule.crm.socketMessages.size() == 1);
        assertTrue(Collections.frequency(rule.crm.requests, "POST /api/token/refresh") >= 2);
        telecom.setState("c1", Call.STATE_DISCONNECTED);
    }

    @Test
    public void callDestroyedBeforeItsSocketPostsItsRecord() throws Exception {
        CrmClient.Companion.setRefreshingToken(true); // another call's refresh is still running
        // With the refresh flag held, the socket cannot be opened in time. Disconnecting the
        // ringing call must therefore send its record by POST, as an unanswered inbound call.
        telecom.add("c1", "600111222", Call.STATE_RINGING, null);
        telecom.setState("c1", Call.STATE_DISCONNECTED);
        CrmRule.await(() -> rule.crm.calls.size() == 1);
        JSONObject record = rule.crm.calls.values().iterator().next();
        assertEquals("post", record.getString("via"));
        assertEquals("no-answer", record.getString("status"));
        assertEquals("inbound", record.getString("direction"));
        // let the waiting thread give up before the next test
        rule.prefs.setSecureString(R.string.access_token, null);
        // Clearing both the token and the flag before the 1.1 s sleep leaves the blocked thread
        // nothing to wait for, so it ends before the next test resets the singletons.
        CrmClient.Companion.setRefreshingToken(false);
        Thread.sleep(1100);
    }

    @Test
    public void missingAccessTokenLogsOutWithAToast() throws Exception {
        // With no token, ending a call must clear logged_in, show the offline toast and send no
        // request at all.
        rule.prefs.setSecureString(R.string.access_token, null);
        telecom.add("c1", "600111222", Call.STATE_RINGING, null);
        telecom.setState("c1", Call.STATE_DISCONNECTED);
        assertFalse(rule.prefs.getBoolean(R.string.logged_in));
        assertTrue(ShadowToast.showedToast("Estas offline. Por favor, logeate de nuevo."));
        assertTrue(rule.crm.requests.isEmpty());
    }
}
