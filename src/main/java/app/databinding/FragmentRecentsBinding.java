/*
 * Binds fragment_recents: a ConstraintLayout root holding a RecyclerView, a FastScroller with its
 * container text and scroll bar image, and an included empty_state view. bind checks the five ids
 * in order and wraps the empty_state child in an EmptyStateBinding before moving on. The first id
 * not found is named in the thrown exception.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;

import com.quanolio.dialer.R;
import com.quanolio.dialer.google.FastScroller;

public final class FragmentRecentsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nested binding for the empty_state child; EmptyStateBinding.bind checks that child's own views
   * when this binding is made.
   */
  @NonNull
  public final EmptyStateBinding emptyState;

  /**
   * The view under fast_scroller must be a FastScroller or a subclass; any other type makes the
   * assignment in bind throw ClassCastException.
   */
  @NonNull
  public final FastScroller fastScroller;

  @NonNull
  public final TextView fastScrollerContainer;

  @NonNull
  public final ImageView fastScrollerScrollBar;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentRecentsBinding(@NonNull ConstraintLayout rootView,
      @NonNull EmptyStateBinding emptyState, @NonNull FastScroller fastScroller,
      @NonNull TextView fastScrollerContainer, @NonNull ImageView fastScrollerScrollBar,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.emptyState = emptyState;
    this.fastScroller = fastScroller;
    this.fastScrollerContainer = fastScrollerContainer;
    this.fastScrollerScrollBar = fastScrollerScrollBar;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false gives the root layout params from the parent; the
    // view is added only when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_recents, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecentsBinding bind(@NonNull View rootView) {
    int id;
    // A missing view breaks out to the error below with its id.
    missingId: {
      id = R.id.empty_state;
      View emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }
      // Runs before the later lookups, so an exception from the nested bind surfaces even when
      // later ids are also missing.
      EmptyStateBinding binding_emptyState = EmptyStateBinding.bind(emptyState);

      id = R.id.fast_scroller;
      FastScroller fastScroller = ViewBindings.findChildViewById(rootView, id);
      if (fastScroller == null) {
        break missingId;
      }

      id = R.id.fast_scroller_container;
      TextView fastScrollerContainer = ViewBindings.findChildViewById(rootView, id);
      if (fastScrollerContainer == null) {
        break missingId;
      }

      id = R.id.fast_scroller_scroll_bar;
      ImageView fastScrollerScrollBar = ViewBindings.findChildViewById(rootView, id);
      if (fastScrollerScrollBar == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root is cast only here, so a root that is not a ConstraintLayout fails with
      // ClassCastException after all lookups have passed.
      return new FragmentRecentsBinding((ConstraintLayout) rootView, binding_emptyState, fastScroller,
          fastScrollerContainer, fastScrollerScrollBar, recyclerView);
    }
    // The message holds the full resource name, in the form package:id/entry, of the first id that
    // was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
