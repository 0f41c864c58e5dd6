/*
 * Robolectric tests of the login form against the fake CRM server. submit fills the form and
 * clicks login, and each test then waits on work that finishes in the background. The valid form
 * must finish with RESULT_OK, store login state and send the phone and an earlier push token. Bad
 * input must show a toast. An MFA account goes through a WebView page and its JavaScript bridge. A
 * captcha-protected account must end in the captcha error. The account created in setUp is
 * inspected for what the server received, and tests set fields on it to turn on MFA or captcha.
 */
package com.quanolio.dialer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import app.crm.CrmRule;
import com.quanolio.dialer.R;
import com.quanolio.dialer.service.FCMService;
import crm.CrmServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule public final CrmRule rule = new CrmRule();
    /**
     * Shared with the fake server. The server fills phone and fcmToken when the app sends them,
     * and tests set mfaCode or captchaRequired before submitting.
     */
    private CrmServer.Account account;

    @Before
    public void setUp() {
        account = rule.crm.addAccount("ana@example.com", "secret");
    }

    /**
     * Each call builds a fresh activity, and the phone is always 612345678. The activity is
     * returned so tests can check whether it finished and what result it set.
     */
    private LoginActivity submit(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.editTextPassword)).setText(password);
        ((EditText) activity.findViewById(R.id.editTextPhone)).setText("612345678");
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    private void awaitToast(int text) throws InterruptedException {
        // Toasts are raised from background work, so the test polls until the latest toast text
        // equals the given string resource.
        CrmRule.await(() -> rule.context.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void validFormLogsInPostsThePhoneAndTheEarlierPushTokenAndReturnsOk() throws Exception {
        // The token reaches FCMService before any login, so the test proves that the login flow
        // sends a stored token and not only tokens that arrive later.
        Robolectric.buildService(FCMService.class).create().get().onNewToken("fcm-token-0"); // before the first login
        LoginActivity activity = submit("ana@example.com", "secret");
        // All three conditions are awaited together, because finishing and the server-side updates
        // can complete in any order.
        CrmRule.await(() -> activity.isFinishing() && account.phone != null && account.fcmToken != null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Non-digits are stripped, so separators added to the phone along the way do not affect
        // the comparison.
        assertEquals("612345678", account.phone.replaceAll("\\D", ""));
        assertEquals("fcm-token-0", account.fcmToken);
        // rule.prefs reads the app's preferences by string resource id.
        assertTrue(rule.prefs.getBoolean(R.string.logged_in));
        assertEquals(account.id, rule.prefs.getString(R.string.user_id));
        // a reopened form keeps the phone
        EditText phone = Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.editTextPhone);
        // A second, fresh form pre-fills the phone field from what the first login saved.
        assertEquals("612345678", phone.getText().toString().replaceAll("\\D", ""));
    }

    @Test
    public void wrongPasswordShowsInvalidCredentialsAndStaysLoggedOut() throws Exception {
        LoginActivity activity = submit("ana@example.com", "wrong");
        awaitToast(R.string.invalid_credentials);
        // On bad credentials the form stays open and the logged-in flag stays false.
        assertFalse(activity.isFinishing());
        assertFalse(rule.prefs.getBoolean(R.string.logged_in));
    }

    @Test
    public void emptyFieldShowsFieldsNotFilledAndSendsNothing() throws Exception {
        // The password is empty. The empty request log below shows that validation stops before
        // any network call.
        submit("ana@example.com", "");
        awaitToast(R.string.fields_not_filled);
        assertTrue(rule.crm.requests.isEmpty());
    }

    @Test
    public void mfaPageLogsInWithItsTokensAndCloseReturnsToTheForm() throws Exception {
        // Setting mfaCode makes the fake server ask for a second factor instead of logging in
        // directly.
        account.mfaCode = "424242";
        LoginActivity activity = submit("ana@example.com", "secret");
        WebView webView = activity.findViewById(R.id.webview);
        // The MFA page is loaded into the WebView asynchronously, so the test waits for the view
        // to be shown.
        CrmRule.await(() -> webView.getVisibility() == View.VISIBLE);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(rule.crm.server.url("/mfa.html").toString()));
        // The login token is taken from between "token=" (6 characters) and the first '&'. For
        // example, ...mfa.html?token=abc&x=1 gives abc.
        String loginToken = url.substring(url.indexOf("token=") + 6, url.indexOf('&'));
        // The bridge object is captured under the name "Android" before the page is closed, so it
        // can still be called afterwards.
        LoginActivity.MfaJsInterface bridge = (LoginActivity.MfaJsInterface) shadowOf(webView).getJavascriptInterface("Android");

        // Close hides the WebView and shows the login card again, while the bridge stays usable.
        activity.findViewById(R.id.close_button).performClick();
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_card).getVisibility());

        // what the page's script does with the code the user types
        String mfaToken = new JSONObject(new OkHttpClient().newCall(new Request.Builder().url(rule.crm.server.url("/api/mfa")).post(RequestBody.create(
                "{login_token:'" + loginToken + "',code:'424242'}", null)).build()).execute().body().string()).getString("mfa_token");
        // Calling the bridge with both tokens, as the page script would, must finish the activity
        // with RESULT_OK and keep the MFA token in secure preferences.
        bridge.loginMFA(loginToken, mfaToken);
        CrmRule.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(mfaToken, rule.prefs.getSecureString(R.string.mfa_token));
    }

    @Test
    public void captchaNeededFetchesTheSiteKeyAndEndsInTheFailurePathWithoutPlayServices() throws Exception {
        // This flag makes the fake server answer the login with a captcha demand.
        account.captchaRequired = true;
        submit("ana@example.com", "secret");
        awaitToast(R.string.login_captcha_error);
        // Exactly these two requests reach the server: the login, then the site-key fetch. With no
        // Play Services the captcha step cannot go further, so the flow ends in the error toast.
        assertEquals("[POST /api/login, GET /api/captcha]", rule.crm.requests.toString());
    }
}
