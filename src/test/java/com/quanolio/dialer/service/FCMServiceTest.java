/*
 * Tests how FCMService handles push messages that ask the app to place a call, and how it handles
 * token refresh. setUp adds and logs in an account, then creates the service, whose callbacks the
 * tests call directly. receive builds a RemoteMessage with user id, send time and optional number,
 * delivers it, then drains the main looper so any activity start or notification has happened
 * before the asserts. A visible MainActivity places the call itself; otherwise a full-screen
 * notification is posted. Stale, foreign or numberless messages are dropped, and a new token is
 * stored locally and sent to the CRM.
 */
package com.quanolio.dialer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import app.crm.CrmRule;
import app.loader.FakeProviders;
import com.google.firebase.messaging.RemoteMessage;
import com.quanolio.dialer.R;
import com.quanolio.dialer.ui.activity.MainActivity;
import crm.CrmServer;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {
    @Rule public final CrmRule rule = new CrmRule();
    private CrmServer.Account account;
    private FCMService service;

    @Before
    public void setUp() throws Exception {
        account = rule.crm.addAccount("ana@example.com", "secret");
        rule.logIn(account);
        // create() runs onCreate only; the service is never bound.
        service = Robolectric.buildService(FCMService.class).create().get();
    }

    /** The app is visible while a test has started MainActivity. */
    private void receive(String number, String userId, long sentAt) {
        // The send time travels as a string of epoch millis, as FCM data values are strings.
        RemoteMessage.Builder message = new RemoteMessage.Builder("app@fcm").addData("user_id", userId).addData("sent_at", String.valueOf(sentAt));
        // A null number leaves the key out entirely, which is the numberless case.
        if (number != null) message.addData("number", number);
        service.onMessageReceived(message.build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf(rule.context.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void freshCallWhileVisibleReachesMainActivityWhichPlacesIt() {
        FakeProviders.grantAll();
        FakeProviders.setDefaultAccount(FakeProviders.sim("sim1", "SIM 1"));
        // Permissions and a default SIM come first so the resumed MainActivity can place the call;
        // having it resumed is what makes the app visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        receive("600111222", account.id, System.currentTimeMillis());
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel: 600111222", call.getAction() + " " + call.getDataString());
        // The visible path starts the call directly, so no notification is posted.
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void freshCallInTheBackgroundPostsAFullScreenNotificationOpeningMainActivity() {
        // No activity has been started, so the message is handled as in the background.
        receive("600111222", account.id, System.currentTimeMillis());
        assertEquals(1, notifications().size());
        // fullScreenIntent is a PendingIntent; the shadow hands back the Intent it wraps, which
        // carries the number as the call_to_number extra.
        Intent intent = shadowOf(notifications().get(0).fullScreenIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("600111222", intent.getStringExtra("call_to_number"));
    }

    @Test
    public void staleForeignOrNumberlessMessagesAreDiscarded() {
        // A message sent 61 seconds ago counts as stale.
        receive("600111222", account.id, System.currentTimeMillis() - 61000);
        // The user id does not match the logged-in account.
        receive("600111222", "someone-else", System.currentTimeMillis());
        receive(null, account.id, System.currentTimeMillis());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void newTokenIsStoredAndSentToTheCrm() throws Exception {
        service.onNewToken("fcm-token-1");
        // The token is in secure preferences as soon as onNewToken returns.
        assertEquals("fcm-token-1", rule.prefs.getSecureString(R.string.fcm_token));
        // Sending it to the CRM is asynchronous, so the test polls the server-side account.
        CrmRule.await(() -> "fcm-token-1".equals(account.fcmToken));
    }
}
