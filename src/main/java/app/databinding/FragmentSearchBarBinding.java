/*
 * Binds fragment_search_bar: a ConstraintLayout root holding a cancel ImageView and an EditText
 * for input. inflate builds the tree and calls bind, which must find both ids or throws naming the
 * missing one.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import com.quanolio.dialer.R;

public final class FragmentSearchBarBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView cancelButton;

  /**
   * Typed as EditText, so the view with id search_input must be an EditText or a subclass; any
   * other type fails with ClassCastException in bind.
   */
  @NonNull
  public final EditText searchInput;

  private FragmentSearchBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView cancelButton, @NonNull EditText searchInput) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.searchInput = searchInput;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false gives the root layout params from the parent;
    // addView runs only when attachToParent is set.
    View root = inflater.inflate(R.layout.fragment_search_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchBarBinding bind(@NonNull View rootView) {
    int id;
    // A missing view breaks out to the error below with its id.
    missingId: {
      // cancel_button is checked first, so when both views are absent the message names
      // cancel_button.
      id = R.id.cancel_button;
      ImageView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.search_input;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      // The root is cast only here; a root that is not a ConstraintLayout throws
      // ClassCastException.
      return new FragmentSearchBarBinding((ConstraintLayout) rootView, cancelButton, searchInput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
