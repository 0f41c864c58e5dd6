/*
 * Routes link loads in the login WebView: same-host HTTPS links load in place, and all others open
 * in another app through ACTION_VIEW.
 */
package com.quanolio.dialer.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class LoginWebViewClient extends WebViewClient {
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    Uri target = Uri.parse(url);
    String currentUrl = view.getUrl();
    // With no current URL, every link goes out, as does a plain HTTP link on the same host.
    String currentHost = currentUrl == null ? null : Uri.parse(currentUrl).getHost();
    if (currentHost != null
        && currentHost.equalsIgnoreCase(target.getHost())
        && "https".equalsIgnoreCase(target.getScheme())) {
      view.loadUrl(url);
      return true;
    }
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW, target);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      view.getContext().startActivity(intent);
    } catch (ActivityNotFoundException ignore) {
    }
    // Returns true on both paths, so the WebView never loads the URL itself; if no app handles the
    // intent, nothing opens.
    return true;
  }

  LoginWebViewClient() {}
}
