/*
 * Shows a login form with email, password and phone fields, prefilled from AppPreferences, and
 * sends the credentials through CrmClient, which answers through onSuccess or onError. onError
 * reads the error body to choose what happens next: a reCAPTCHA check that retries the login with
 * its token, an MFA page in the WebView whose JavaScript calls back into mfaLogin, or an
 * invalid-credentials toast. The WebView and the login card swap visibility through showWebView,
 * and both the close button and back press leave the web page before they leave the activity. A
 * login starts only when areFieldsFilled passes and isPhoneValid, kept current by a text watcher,
 * is true. On success the phone number is posted and the activity finishes with RESULT_OK.
 */
package com.quanolio.dialer.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quanolio.dialer.R;

import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.tasks.Task;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import timber.log.Timber;

import app.crm.CrmClient;
import app.databinding.LoginBinding;
import app.dialer.AppPreferences;
import app.dialer.ContactTextUtils;

import java.nio.charset.StandardCharsets;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

public final class LoginActivity extends AppCompatActivity implements CrmClient.ResultCallback {

  /**
   * Shared libphonenumber instance, set in the static block and used by the phone watcher to parse
   * and validate input.
   */
  private static final PhoneNumberUtil phoneUtil;

  private LoginBinding binding;
  /**
   * Starts true because the stored number is set before the watcher is attached, so a prefilled
   * number is never checked and counts as valid until the user edits it.
   */
  private boolean isPhoneValid = true;
  private AppPreferences prefs;
  private CrmClient crmClient;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = LoginBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());

    View rootView = getWindow().getDecorView().getRootView();
    TextWatcher textWatcher = new FormFieldWatcher(rootView, new AreFieldsFilledRef(this));

    prefs = AppPreferences.getInstance(this);
    crmClient = CrmClient.Companion.getInstance(this);

    var activity = this;

    // handle back/close button
    binding.closeButton.setOnClickListener(v -> {
      // While the MFA page is shown, close only returns to the login card and ignores the page's
      // history, unlike back press.
      if (binding.webview.getVisibility() == View.VISIBLE) {
        activity.showWebView(false);
        return;
      }
      activity.setResult(Activity.RESULT_CANCELED);
      activity.finish();
    });

    // handle login button click
    binding.loginButton.setOnClickListener((View v) -> {
      // Shown on every tap, before the check, so a failed check shows two toasts in a row.
      activity.showToast(activity.getString(R.string.logging_in));
      // Needs all three fields non-blank and the phone text to have passed its most recent
      // validation.
      if (activity.areFieldsFilled() && isPhoneValid) {
        activity.startLogin();
      } else {
        Timber.e(activity.getString(R.string.fields_not_filled));
        activity.showToast(activity.getString(R.string.fields_not_filled));
      }
    });

    // populate fields with relevant values
    binding.emailInput.setText(prefs.getString(R.string.email),
        TextView.BufferType.EDITABLE);
    binding.passwordInput.setText(prefs.getSecureString(R.string.password),
        TextView.BufferType.EDITABLE);
    try {
      // The stored number is formatted for the country from ContactTextUtils; if that throws
      // IllegalStateException, the raw stored text is shown instead.
      binding.phoneInput.setText(
          PhoneNumberUtils.formatNumber(prefs.getString(R.string.phone_number),
              ContactTextUtils.getCountryCode()),
          TextView.BufferType.EDITABLE);
    } catch (java.lang.IllegalStateException e) {
      Timber.w("IllegalStateException, sLocale probably null");
      binding.phoneInput.setText(prefs.getString(R.string.phone_number));
    }

    // add watchers to each field
    for (EditText editText : new EditText[]{binding.emailInput, binding.passwordInput}) {
      editText.addTextChangedListener(textWatcher);
    }
    // Attached after the prefill, so only later edits update isPhoneValid, once per text change.
    binding.phoneInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        boolean valid = false;
        try {
          // Text without a leading + is read with "ES" as the default region; any parse failure,
          // such as text with no digits, leaves valid false.
          var parsedNumber = LoginActivity.phoneUtil.parse(s, "ES");
          valid = phoneUtil.isValidNumber(parsedNumber);
        } catch (Exception ignore) {
        }
        activity.isPhoneValid = valid;
      }
    });

    // handle app privacy policy link
    String privacyPolicyText = getString(R.string.check_out_our);
    SpannableStringBuilder builder = new SpannableStringBuilder(privacyPolicyText);
    builder.append(" ");
    String privacyPolicyLabel = getString(R.string.menu_item_privacy_policy);

    // SPAN_EXCLUSIVE_INCLUSIVE colors only the label, though text later appended at its end would
    // take the same color; the click is handled by the whole TextView.
    builder.append(privacyPolicyLabel,
        new ForegroundColorSpan(getColor(R.color.linkColor)),
        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

    binding.privacyPolicyLink.setText(builder);
    binding.privacyPolicyLink.setOnClickListener((View v) -> activity.startActivity(
        new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/politica-de-privacidad/")))
    );
  }

  @Override
  public void onError(network.NetworkError err) {
    // The body is decoded as UTF-8 and compared whole, so a marker with extra whitespace or text
    // falls through to the invalid-credentials branch.
    if (new String(err.getResponse().getData(), StandardCharsets.UTF_8).equals("CAPTCHA_NEEDED")) {
      // The lambda passed to addOnSuccessListener retries the login with the token from the result; the other two
      // handlers only report an error.
      crmClient.getCaptchaSiteKey(new Function1() {
        @Override
        public Task invoke(Object token) {

          // The value from getCaptchaSiteKey is passed to verifyWithRecaptcha as its site key.
          return SafetyNet.getClient(LoginActivity.this)
              .verifyWithRecaptcha((String) token)
              .addOnSuccessListener(result -> loginWithToken(result.getTokenResult()))
              .addOnFailureListener(e -> {
                String error = getString(R.string.login_captcha_error);
                showToast(error);
                Timber.e(getString(R.string.login_captcha_error));
                Timber.d(e);
              })
              .addOnCanceledListener(() -> {
                String error = getString(R.string.login_captcha_needed);
                showToast(error);
                Timber.e(getString(R.string.login_captcha_needed));
              });
        }
      });
    } else if (new String(err.getResponse().getData(), StandardCharsets.UTF_8)
        .equals("MFA_NEEDED")) {
      WebView webView = binding.webview;

      // JavaScript must be on for the page to reach the interface named "Android", whose loginMFA
      // call runs mfaLogin with the page's tokens.
      webView.getSettings().setJavaScriptEnabled(true);
      webView.addJavascriptInterface(new MfaJsInterface(new MfaLoginRef(this)), "Android");
      // The first value of the x-login-token header is passed to the page as its token query
      // parameter.
      String loginToken = err.getResponse().getHeaders()
          .get("x-login-token").get(0);
      webView.loadUrl(crmClient.getBaseUrl() + "mfa.html?token=" + loginToken + "&mobile_app=SampleDialer");
      showWebView(true);
      // Links from the MFA page then go through LoginWebViewClient, which keeps same-host HTTPS
      // navigation inside the WebView.
      webView.setWebViewClient(new LoginWebViewClient());
    } else {
      // Any other body, an empty one included, is reported as invalid credentials.
      showToast(getString(R.string.invalid_credentials));
      Timber.e(getString(R.string.invalid_credentials));
    }
  }

  @Override
  public void onSuccess(byte[] res) {
    Timber.i("Successfully logged in");
    // Posted as the field shows it, so formatting characters from the prefill or the formatter are
    // included.
    String phoneNumber = binding.phoneInput.getText().toString();
    crmClient.postPhoneNumber(phoneNumber, null);
    // The close button returns RESULT_CANCELED instead, so the caller can tell the two outcomes
    // apart.
    setResult(Activity.RESULT_OK);
    finish();
  }

  /**
   * Retry after a reCAPTCHA check: the same credentials and the stored MFA token, plus the captcha
   * token and no login token.
   */
  private void loginWithToken(String captchaToken) {
    String username = binding.emailInput.getText().toString();
    String password = binding.passwordInput.getText().toString();
    String mfaToken = prefs.getSecureString(R.string.mfa_token);

    // The email is set as a Crashlytics custom key before every login attempt, on all three login
    // paths.
    FirebaseCrashlytics.getInstance().setCustomKey("email", username);
    crmClient.login(this, username, password, null, mfaToken, captchaToken);
  }

  /**
   * Called from the MFA page through MfaLoginRef; sends the page's login and MFA tokens in place
   * of the stored MFA token, and no captcha token.
   */
  void mfaLogin(String loginToken, String mfaToken) {
    String username = binding.emailInput.getText().toString();
    String password = binding.passwordInput.getText().toString();

    FirebaseCrashlytics.getInstance().setCustomKey("email", username);
    crmClient.login(this, username, password, loginToken, mfaToken, null);
  }

  /**
   * First attempt from the login button, sending only the stored MFA token; a captcha or MFA
   * marker in the reply is handled in onError.
   */
  private void startLogin() {
    String username = binding.emailInput.getText().toString();
    String password = binding.passwordInput.getText().toString();
    String mfaToken = prefs.getSecureString(R.string.mfa_token);

    FirebaseCrashlytics.getInstance().setCustomKey("email", username);
    crmClient.login(this, username, password, null, mfaToken, null);
  }

  private void showToast(String string) {
    Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
  }

  private void showWebView(boolean visible) {
    var webViewVisible = binding.webview.getVisibility() == View.VISIBLE;
    // Returns early when already in the requested state, so repeated calls don't reload the page.
    if (visible == webViewVisible) return;
    if (visible) {
      binding.webview.setVisibility(View.VISIBLE);
      binding.loginCard.setVisibility(View.GONE);
    } else {
      binding.webview.setVisibility(View.GONE);
      binding.loginCard.setVisibility(View.VISIBLE);
      // Loading about:blank drops the MFA page, so showing the WebView again needs a new loadUrl.
      binding.webview.loadUrl("about:blank");
    }
  }

  /**
   * A field counts as unfilled if it is empty or StringsKt.isBlank returns true for it; phone validity is
   * tracked separately.
   */
  boolean areFieldsFilled() {
    // The phone field is only checked for being non-blank here; its validity is checked at the
    // login button.
    for (EditText editText : new EditText[]{binding.emailInput, binding.passwordInput, binding.phoneInput}) {
      // A field holding only spaces, such as "   ", is not empty but is blank, so it fails too.
      if (TextUtils.isEmpty(editText.getText()) || StringsKt.isBlank(editText.getText())) {
        return false;
      }
    }

    return true;
  }

  @Override
  public void onBackPressed() {
    // Back first walks the MFA page's history and hides the WebView only when no history is left.
    if (binding.webview.getVisibility() == View.VISIBLE) {
      if (binding.webview.canGoBack()) {
        binding.webview.goBack();
      } else {
        showWebView(false);
      }

    } else super.onBackPressed();
  }

  private static class FormFieldWatcher implements TextWatcher {
    private final View view;
    private final Function0 areFieldsFilled;

    public FormFieldWatcher(View view, Function0 areFieldsFilled) {
      this.view = view;
      this.areFieldsFilled = areFieldsFilled;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
  }

  public static final class MfaJsInterface {
    private final Function2 login;

    public MfaJsInterface(Function2 login) {
      this.login = login;
    }

    @JavascriptInterface
    public final void loginMFA(String loginToken, String mfaToken) {
      login.invoke(loginToken, mfaToken);
    }
  }
  static {
    phoneUtil = PhoneNumberUtil.getInstance();
  }
}
