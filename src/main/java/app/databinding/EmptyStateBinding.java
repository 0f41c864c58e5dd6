package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.quanolio.dialer.R;

/**
 * Binding for R.layout.empty_state, which is only included. emptyView is the root itself (the
 * include's id replaces the root's), so showing or hiding it shows or hides the whole state.
 */
public final class EmptyStateBinding {
  @NonNull
  public final View emptyView;

  @NonNull
  public final TextView title;

  private EmptyStateBinding(@NonNull View emptyView, @NonNull TextView title) {
    this.emptyView = emptyView;
    this.title = title;
  }

  @NonNull
  public static EmptyStateBinding bind(@NonNull View rootView) {
    TextView title = ViewBindings.findChildViewById(rootView, R.id.title);
    if (title == null) {
      String missingId = rootView.getResources().getResourceName(R.id.title);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new EmptyStateBinding(rootView, title);
  }
}
