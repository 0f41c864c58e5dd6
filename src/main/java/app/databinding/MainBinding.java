/*
 * Binds the main screen layout, a CoordinatorLayout holding the app bar, a dialer fragment
 * container, a floating action button and a ViewPager. inflate builds R.layout.activity_main and
 * passes the root to bind. bind resolves the children in order and builds the nested AppBarBinding
 * for the app bar, so a missing app bar child also fails this call.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.viewbinding.ViewBindings;

import com.quanolio.dialer.R;

public final class MainBinding {
  /**
   * Same object as coordinator; both come from casting the root passed to bind.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Nested binding for the view with id appbar, giving its toolbar, tabs and status views
   * directly.
   */
  @NonNull
  public final AppBarBinding appBar;

  @NonNull
  public final FrameLayout dialerFragment;

  @NonNull
  public final FloatingActionButton rightButton;

  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final ViewPager viewPager;

  private MainBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarBinding appBar,
      @NonNull FrameLayout dialerFragment, @NonNull FloatingActionButton rightButton,
      @NonNull CoordinatorLayout coordinator, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.dialerFragment = dialerFragment;
    this.rightButton = rightButton;
    this.coordinator = coordinator;
    this.viewPager = viewPager;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment, so the caller places the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attach is false so that the call returns the CoordinatorLayout root rather than parent; when
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out of the block with its id.
    int id;
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // AppBarBinding.bind casts appbar to AppBarLayout and throws for any missing app bar child.
      // Either failure propagates before the later lookups run.
      AppBarBinding binding_appbar = AppBarBinding.bind(appbar);

      id = R.id.dialer_fragment;
      FrameLayout dialerFragment = ViewBindings.findChildViewById(rootView, id);
      if (dialerFragment == null) {
        break missingId;
      }

      id = R.id.right_button;
      FloatingActionButton rightButton = ViewBindings.findChildViewById(rootView, id);
      if (rightButton == null) {
        break missingId;
      }

      // Cast here, after the app bar, fragment container and button were found, so a wrong root
      // type shows up only at this point.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new MainBinding((CoordinatorLayout) rootView, binding_appbar, dialerFragment,
          rightButton, coordinator, viewPager);
    }
    // For example, a layout without view_pager leaves id equal to R.id.view_pager, and the message
    // ends with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
