/*
 * Holds typed references to the login screen: a ConstraintLayout with email, password and phone
 * fields, a login button and card, a privacy-policy link, a web view, and several images and
 * labels. Both inflate overloads build R.layout.activity_login and end in bind; the one-argument
 * form inflates without a parent. bind resolves eleven child ids in order and stops at the first
 * one that is absent. Several field names differ from their ids: for example, emailInput is found
 * under editTextEmail and leadingIcon under foo.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import com.quanolio.dialer.R;

public final class LoginBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final EditText emailInput;

  @NonNull
  public final EditText passwordInput;

  @NonNull
  public final EditText phoneInput;

  @NonNull
  public final ImageView leadingIcon;

  @NonNull
  public final TextView leadingLabel;

  @NonNull
  public final ImageView loginImage;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final CardView loginCard;

  @NonNull
  public final TextView privacyPolicyLink;

  /**
   * This field is named webview, while the constructor parameter and the local variable in bind
   * are named webView.
   */
  @NonNull
  public final WebView webview;

  private LoginBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView closeButton,
      @NonNull EditText emailInput, @NonNull EditText passwordInput, @NonNull EditText phoneInput,
      @NonNull ImageView leadingIcon, @NonNull TextView leadingLabel, @NonNull ImageView loginImage,
      @NonNull Button loginButton, @NonNull CardView loginCard,
      @NonNull TextView privacyPolicyLink, @NonNull WebView webView) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.emailInput = emailInput;
    this.passwordInput = passwordInput;
    this.phoneInput = phoneInput;
    this.leadingIcon = leadingIcon;
    this.leadingLabel = leadingLabel;
    this.loginImage = loginImage;
    this.loginButton = loginButton;
    this.loginCard = loginCard;
    this.privacyPolicyLink = privacyPolicyLink;
    this.webview = webView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent gives the inflater no container to take layout params from, and passing false
    // keeps addView from being called on null.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attach is always false here, so the returned view is the ConstraintLayout root, which bind
    // casts later.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out of the block with its id.
    int id;
    missingId: {
      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // The ids editTextEmail, editTextPassword and editTextPhone map to emailInput, passwordInput
      // and phoneInput.
      id = R.id.editTextEmail;
      EditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.editTextPassword;
      EditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.editTextPhone;
      EditText phoneInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneInput == null) {
        break missingId;
      }

      // The id foo maps to leadingIcon and foo2 maps to leadingLabel; renaming either id in the
      // layout must be mirrored here.
      id = R.id.foo;
      ImageView leadingIcon = ViewBindings.findChildViewById(rootView, id);
      if (leadingIcon == null) {
        break missingId;
      }

      id = R.id.foo2;
      TextView leadingLabel = ViewBindings.findChildViewById(rootView, id);
      if (leadingLabel == null) {
        break missingId;
      }

      // The id imageView maps to loginImage.
      id = R.id.imageView;
      ImageView loginImage = ViewBindings.findChildViewById(rootView, id);
      if (loginImage == null) {
        break missingId;
      }

      id = R.id.login_button;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.login_card;
      CardView loginCard = ViewBindings.findChildViewById(rootView, id);
      if (loginCard == null) {
        break missingId;
      }

      id = R.id.privacy_policy_link;
      TextView privacyPolicyLink = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyLink == null) {
        break missingId;
      }

      id = R.id.webview;
      // The web view is required like every other child, so a layout without it cannot be bound at
      // all.
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root is cast only here, so a root that is not a ConstraintLayout throws
      // ClassCastException after all eleven lookups succeed.
      return new LoginBinding((ConstraintLayout) rootView, closeButton, emailInput, passwordInput,
          phoneInput, leadingIcon, leadingLabel, loginImage, loginButton, loginCard,
          privacyPolicyLink, webView);
    }
    // For example, a layout without foo2 leaves id equal to R.id.foo2, and the message ends with
    // that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
