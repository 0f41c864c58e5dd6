/*
 * Binds a single dialpad key, a DialpadKeyButton holding a letters label and a number label;
 * DialpadKeypadBinding uses it for each wrapped key. bind is the only entry point: it finds both
 * labels by id and throws if either is missing.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBindings;

import com.quanolio.dialer.R;
import com.quanolio.dialer.ui.widgets.DialpadKeyButton;

public final class DialpadKeyBinding {
  @NonNull
  private final DialpadKeyButton rootView;

  @NonNull
  public final TextView lettersText;

  @NonNull
  public final TextView numberText;

  private DialpadKeyBinding(@NonNull DialpadKeyButton rootView, @NonNull TextView lettersText,
      @NonNull TextView numberText) {
    this.rootView = rootView;
    this.lettersText = lettersText;
    this.numberText = numberText;
  }

  @NonNull
  public DialpadKeyButton getRoot() {
    return rootView;
  }

  @NonNull
  public static DialpadKeyBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out of the block with its id.
    int id;
    missingId: {
      id = R.id.dialpad_key_letters;
      TextView lettersText = ViewBindings.findChildViewById(rootView, id);
      if (lettersText == null) {
        break missingId;
      }

      id = R.id.dialpad_key_number;
      // Only the key's own subtree is searched, so each key's number label is resolved separately
      // from the others.
      TextView numberText = ViewBindings.findChildViewById(rootView, id);
      if (numberText == null) {
        break missingId;
      }

      // The root is cast only here, so a root that is not a DialpadKeyButton throws
      // ClassCastException after both labels were found.
      return new DialpadKeyBinding((DialpadKeyButton) rootView, lettersText, numberText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
