/*
 * Binds the permissions screen, a ConstraintLayout with a button for requesting permissions, an
 * image button, a title and a subtitle. Either inflate overload builds
 * R.layout.activity_permissions and hands the root to bind. bind finds the four children by id and
 * fails on the first one absent. Because the constructor is private, every returned binding has
 * all four.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import com.quanolio.dialer.R;

public final class PermissionsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button askPermissionsButton;

  @NonNull
  public final ImageButton itemClientButton;

  @NonNull
  public final TextView permissionsSubtitle;

  @NonNull
  public final TextView permissionsTitle;

  private PermissionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button askPermissionsButton, @NonNull ImageButton itemClientButton,
      @NonNull TextView permissionsSubtitle, @NonNull TextView permissionsTitle) {
    this.rootView = rootView;
    this.askPermissionsButton = askPermissionsButton;
    this.itemClientButton = itemClientButton;
    this.permissionsSubtitle = permissionsSubtitle;
    this.permissionsTitle = permissionsTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PermissionsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attachment, the caller is responsible for placing the returned
    // root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PermissionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that the call returns the inflated root that bind expects, not parent.
    View root = inflater.inflate(R.layout.activity_permissions, parent, false);
    // Requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PermissionsBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out of the block with its id.
    int id;
    missingId: {
      id = R.id.ask_permissions_button;
      Button askPermissionsButton = ViewBindings.findChildViewById(rootView, id);
      if (askPermissionsButton == null) {
        break missingId;
      }

      // The id item_client_button must name an ImageButton; another view type fails the generic
      // lookup's cast.
      id = R.id.item_client_button;
      ImageButton itemClientButton = ViewBindings.findChildViewById(rootView, id);
      if (itemClientButton == null) {
        break missingId;
      }

      id = R.id.permissions_subtitle;
      TextView permissionsSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (permissionsSubtitle == null) {
        break missingId;
      }

      id = R.id.permissions_title;
      TextView permissionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (permissionsTitle == null) {
        break missingId;
      }

      // The root is cast only after all four lookups succeed.
      return new PermissionsBinding((ConstraintLayout) rootView, askPermissionsButton,
          itemClientButton, permissionsSubtitle, permissionsTitle);
    }
    // For example, a layout without permissions_title leaves id equal to R.id.permissions_title,
    // and the message ends with that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
