/*
 * Binds the two-button answer layout by finding its answer and reject image views under the root,
 * failing with the missing view's resource name when either is absent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.quanolio.dialer.R;

/**
 * Binding for R.layout.two_button_answer: the answer and reject buttons of the two-button answer
 * method.
 */
public final class TwoButtonAnswerBinding {
  @NonNull
  private final ViewGroup rootView;

  @NonNull
  public final ImageView answerButton;

  @NonNull
  public final ImageView rejectButton;

  private TwoButtonAnswerBinding(@NonNull ViewGroup rootView, @NonNull ImageView answerButton,
      @NonNull ImageView rejectButton) {
    this.rootView = rootView;
    this.answerButton = answerButton;
    this.rejectButton = rejectButton;
  }

  @NonNull
  public ViewGroup getRoot() {
    return rootView;
  }

  /** Inflates with no parent, so the root's layout_* attributes are not applied. */
  @NonNull
  public static TwoButtonAnswerBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.two_button_answer, null, false));
  }

  @NonNull
  public static TwoButtonAnswerBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so after a break out of the block id names the
    // view that was not found.
    missingId: {
      id = R.id.answer_button;
      ImageView answerButton = ViewBindings.findChildViewById(rootView, id);
      if (answerButton == null) {
        break missingId;
      }

      id = R.id.reject_button;
      ImageView rejectButton = ViewBindings.findChildViewById(rootView, id);
      if (rejectButton == null) {
        break missingId;
      }

      // The root is cast to ViewGroup, so binding a layout whose root is not one throws
      // ClassCastException.
      return new TwoButtonAnswerBinding((ViewGroup) rootView, answerButton, rejectButton);
    }
    // Resolves the id to its resource name for the message, e.g. the name of reject_button when
    // only that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
