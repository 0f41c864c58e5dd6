/*
 * Wraps item_header, a layout whose root is itself the only view. bind casts the given view to
 * TextView and stores it as both rootView and textView.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

public final class ItemHeaderBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView textView;

  private ItemHeaderBinding(@NonNull TextView rootView, @NonNull TextView textView) {
    this.rootView = rootView;
    this.textView = textView;
  }

  @NonNull
  public static ItemHeaderBinding bind(@NonNull View rootView) {
    // A null view throws NullPointerException with the message rootView, before the cast is tried.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TextView textView = (TextView) rootView;

    return new ItemHeaderBinding((TextView) rootView, textView);
  }
}
