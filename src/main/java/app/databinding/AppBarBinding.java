/*
 * Holds typed references to an app bar hierarchy whose root is an AppBarLayout, so callers can
 * reach its views without repeated lookups. The only way to get an instance is bind, which casts
 * the given root, looks up eight child views by id in a fixed order and passes them to the private
 * constructor. The constructor is private and bind stops at the first missing view, so every
 * public field of a returned binding is non-null. There is no inflate method, so the hierarchy
 * must already exist, as when MainBinding binds the app bar view it found.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import androidx.viewbinding.ViewBindings;

import com.quanolio.dialer.R;

public final class AppBarBinding {
  /**
   * Same object as appBarLayout; bind stores the cast root in both fields.
   */
  @NonNull
  private final AppBarLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final ImageView defaultAppStatusIcon;

  @NonNull
  public final LinearLayout loginStatusContainer;

  @NonNull
  public final ImageView loginStatusIcon;

  @NonNull
  public final TextView loginStatusText;

  @NonNull
  public final FrameLayout searchBarContainer;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final SmartTabLayout viewPagerTab;

  private AppBarBinding(@NonNull AppBarLayout rootView, @NonNull AppBarLayout appBarLayout,
      @NonNull ImageView defaultAppStatusIcon, @NonNull LinearLayout loginStatusContainer,
      @NonNull ImageView loginStatusIcon, @NonNull TextView loginStatusText,
      @NonNull FrameLayout searchBarContainer, @NonNull Toolbar toolbar,
      @NonNull TextView toolbarTitle, @NonNull SmartTabLayout viewPagerTab) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.defaultAppStatusIcon = defaultAppStatusIcon;
    this.loginStatusContainer = loginStatusContainer;
    this.loginStatusIcon = loginStatusIcon;
    this.loginStatusText = loginStatusText;
    this.searchBarContainer = searchBarContainer;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.viewPagerTab = viewPagerTab;
  }

  @NonNull
  public static AppBarBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out of the block with its id.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not an AppBarLayout fails with
      // ClassCastException rather than with the missing-view message below.
      AppBarLayout appBarLayout = (AppBarLayout) rootView;

      id = R.id.default_app_status_icon;
      // The lookup searches the root's descendants for the id, and its generic return type casts
      // the match to the declared widget type, so a view of another type throws
      // ClassCastException.
      ImageView defaultAppStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (defaultAppStatusIcon == null) {
        break missingId;
      }

      id = R.id.login_status_container;
      LinearLayout loginStatusContainer = ViewBindings.findChildViewById(rootView, id);
      if (loginStatusContainer == null) {
        break missingId;
      }

      id = R.id.login_status_icon;
      ImageView loginStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (loginStatusIcon == null) {
        break missingId;
      }

      id = R.id.login_status_text;
      TextView loginStatusText = ViewBindings.findChildViewById(rootView, id);
      if (loginStatusText == null) {
        break missingId;
      }

      id = R.id.search_bar_container;
      FrameLayout searchBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchBarContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.view_pager_tab;
      SmartTabLayout viewPagerTab = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerTab == null) {
        break missingId;
      }

      // Every lookup above has succeeded by this point, which is what makes the @NonNull
      // annotations on the fields hold.
      return new AppBarBinding((AppBarLayout) rootView, appBarLayout, defaultAppStatusIcon,
          loginStatusContainer, loginStatusIcon, loginStatusText, searchBarContainer, toolbar,
          toolbarTitle, viewPagerTab);
    }
    // Reached only by a break, with id still holding the lookup that failed. For example, a layout
    // without toolbar_title leaves id equal to R.id.toolbar_title, and the exception message ends
    // with that id's resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
