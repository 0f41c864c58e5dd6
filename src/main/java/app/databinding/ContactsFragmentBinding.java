/*
 * Wraps the contacts fragment layout, whose root is a ConstraintLayout, in typed view references.
 * inflate builds R.layout.fragment_contacts and hands its root to bind. bind looks up six children
 * by id, hands the empty-state and header subtrees to their own binding classes, and passes the
 * results to the private constructor. A binding exists only when every required view was found, so
 * all its public fields are non-null.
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

public final class ContactsFragmentBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nested binding built from the view with id empty_state, not the raw view.
   */
  @NonNull
  public final EmptyStateBinding emptyState;

  @NonNull
  public final FastScroller fastScroller;

  @NonNull
  public final TextView fastScrollerContainer;

  @NonNull
  public final ImageView fastScrollerScrollBar;

  /**
   * Nested binding built from the view with id item_header.
   */
  @NonNull
  public final ItemHeaderBinding itemHeader;

  @NonNull
  public final RecyclerView recyclerView;

  private ContactsFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull EmptyStateBinding emptyState, @NonNull FastScroller fastScroller,
      @NonNull TextView fastScrollerContainer, @NonNull ImageView fastScrollerScrollBar,
      @NonNull ItemHeaderBinding itemHeader, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.emptyState = emptyState;
    this.fastScroller = fastScroller;
    this.fastScrollerContainer = fastScrollerContainer;
    this.fastScrollerScrollBar = fastScrollerScrollBar;
    this.itemHeader = itemHeader;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the new root itself, which bind needs. Passing
    // parent still lets the inflater derive layout params from it, and attachment is then done by
    // hand.
    View root = inflater.inflate(R.layout.fragment_contacts, parent, false);
    // When attachToParent is true the caller must pass a non-null parent, because addView is
    // called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactsFragmentBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out of the block with its id.
    int id;
    missingId: {
      id = R.id.empty_state;
      View emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }
      // Anything the nested bind throws propagates from here before the remaining lookups run.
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

      id = R.id.item_header;
      View itemHeader = ViewBindings.findChildViewById(rootView, id);
      if (itemHeader == null) {
        break missingId;
      }
      ItemHeaderBinding binding_itemHeader = ItemHeaderBinding.bind(itemHeader);

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root is cast only after all lookups succeed, so a root of the wrong type shows up as
      // ClassCastException only when every child was found.
      return new ContactsFragmentBinding((ConstraintLayout) rootView, binding_emptyState,
          fastScroller, fastScrollerContainer, fastScrollerScrollBar, binding_itemHeader,
          recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
