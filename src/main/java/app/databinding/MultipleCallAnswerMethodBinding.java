/*
 * Binds multiple_call_answer_method: a ConstraintLayout root with three ImageView buttons
 * (decline, end and accept, hold and accept) and a TextView label for each of the two accept
 * options. inflate builds the tree and calls bind. bind finds the five ids in order, throws with
 * the name of the first id that is missing, and otherwise passes the views to the constructor.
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

import androidx.viewbinding.ViewBindings;

import com.quanolio.dialer.R;

public final class MultipleCallAnswerMethodBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView declineButton;

  /**
   * Its id is end_and_accept, with no button suffix; the matching label has id
   * text_end_and_accept.
   */
  @NonNull
  public final ImageView endAndAcceptButton;

  /**
   * Its id is hold_and_accept; the matching label has id text_hold_and_accept.
   */
  @NonNull
  public final ImageView holdAndAcceptButton;

  @NonNull
  public final TextView endAndAcceptText;

  @NonNull
  public final TextView holdAndAcceptText;

  /**
   * Parameters follow the lookup order; the two accept ImageViews share a type, and so do the two
   * TextViews, so swapping either pair compiles but mislabels the views.
   */
  private MultipleCallAnswerMethodBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView declineButton, @NonNull ImageView endAndAcceptButton,
      @NonNull ImageView holdAndAcceptButton, @NonNull TextView endAndAcceptText,
      @NonNull TextView holdAndAcceptText) {
    this.rootView = rootView;
    this.declineButton = declineButton;
    this.endAndAcceptButton = endAndAcceptButton;
    this.holdAndAcceptButton = holdAndAcceptButton;
    this.endAndAcceptText = endAndAcceptText;
    this.holdAndAcceptText = holdAndAcceptText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MultipleCallAnswerMethodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false gives the root layout params from the parent; the
    // root is added only when attachToParent is true.
    View root = inflater.inflate(R.layout.multiple_call_answer_method, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MultipleCallAnswerMethodBinding bind(@NonNull View rootView) {
    int id;
    // A missing view breaks out to the error below with its id.
    missingId: {
      // decline_button is checked first, so a root missing both decline_button and end_and_accept
      // reports decline_button.
      id = R.id.decline_button;
      ImageView declineButton = ViewBindings.findChildViewById(rootView, id);
      if (declineButton == null) {
        break missingId;
      }

      id = R.id.end_and_accept;
      ImageView endAndAcceptButton = ViewBindings.findChildViewById(rootView, id);
      if (endAndAcceptButton == null) {
        break missingId;
      }

      id = R.id.hold_and_accept;
      ImageView holdAndAcceptButton = ViewBindings.findChildViewById(rootView, id);
      if (holdAndAcceptButton == null) {
        break missingId;
      }

      id = R.id.text_end_and_accept;
      TextView endAndAcceptText = ViewBindings.findChildViewById(rootView, id);
      if (endAndAcceptText == null) {
        break missingId;
      }

      id = R.id.text_hold_and_accept;
      TextView holdAndAcceptText = ViewBindings.findChildViewById(rootView, id);
      if (holdAndAcceptText == null) {
        break missingId;
      }

      // The root is cast only here; a root that is not a ConstraintLayout throws
      // ClassCastException after all five lookups have passed.
      return new MultipleCallAnswerMethodBinding((ConstraintLayout) rootView, declineButton,
          endAndAcceptButton, holdAndAcceptButton, endAndAcceptText, holdAndAcceptText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
