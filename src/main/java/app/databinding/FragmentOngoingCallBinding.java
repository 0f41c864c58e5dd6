/*
 * Binds fragment_ongoing_call. bind looks up the dialer_fragment container and the
 * ongoing_call_layout child, then passes that child to OngoingCallLayoutBinding.bind so its own
 * views are checked as well. The result exposes the nested binding instead of the bare view, and
 * exposes the CoordinatorLayout root both as getRoot() and as container.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;

import androidx.viewbinding.ViewBindings;

import com.quanolio.dialer.R;

public final class FragmentOngoingCallBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FragmentContainerView dialerFragment;

  @NonNull
  public final CoordinatorLayout container;

  /**
   * Built from the child found under ongoing_call_layout, so its fields are resolved below that
   * child, not below this root.
   */
  @NonNull
  public final OngoingCallLayoutBinding ongoingCallLayout;

  private FragmentOngoingCallBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FragmentContainerView dialerFragment, @NonNull CoordinatorLayout container,
      @NonNull OngoingCallLayoutBinding ongoingCallLayout) {
    this.rootView = rootView;
    this.dialerFragment = dialerFragment;
    this.container = container;
    this.ongoingCallLayout = ongoingCallLayout;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOngoingCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but attach set to false gives the root layout params from the
    // parent; addView runs only when attachToParent is set.
    View root = inflater.inflate(R.layout.fragment_ongoing_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOngoingCallBinding bind(@NonNull View rootView) {
    int id;
    // A missing view breaks out to the error below with its id.
    missingId: {
      id = R.id.dialer_fragment;
      FragmentContainerView dialerFragment = ViewBindings.findChildViewById(rootView, id);
      if (dialerFragment == null) {
        break missingId;
      }

      // Cast, not looked up: the root must be a CoordinatorLayout or this line throws
      // ClassCastException.
      CoordinatorLayout container = (CoordinatorLayout) rootView;

      id = R.id.ongoing_call_layout;
      View ongoingCallLayout = ViewBindings.findChildViewById(rootView, id);
      if (ongoingCallLayout == null) {
        break missingId;
      }
      // A missing view inside the nested layout throws from the nested bind with that view's id;
      // it does not reach the break or the error below.
      OngoingCallLayoutBinding binding_ongoingCallLayout = OngoingCallLayoutBinding.bind(ongoingCallLayout);

      return new FragmentOngoingCallBinding((CoordinatorLayout) rootView, dialerFragment, container,
          binding_ongoingCallLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
