/*
 * Gives typed access to the dialpad screen layout, whose root is a DialpadView. inflate builds
 * R.layout.dialpad_fragment and passes the root to bind. bind finds the call, delete, hide and
 * save buttons, the digits field, the included keypad and the call-buttons row by id. The keypad
 * subtree goes to DialpadKeypadBinding.bind, so its keys are checked in the same call, and a
 * missing key also aborts this binding. Only a fully resolved hierarchy reaches the private
 * constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import androidx.viewbinding.ViewBindings;

import com.quanolio.dialer.R;
import com.quanolio.dialer.ui.widgets.DialpadView;

public final class DialpadFragmentBinding {
  /**
   * Same object as dialpadView; both come from casting the root passed to bind.
   */
  @NonNull
  private final DialpadView rootView;

  @NonNull
  public final ImageView callButton;

  @NonNull
  public final ImageView deleteButton;

  @NonNull
  public final ImageView hideDialpadButton;

  @NonNull
  public final ImageView saveContactButton;

  @NonNull
  public final DialpadView dialpadView;

  @NonNull
  public final AppCompatEditText digitsEditText;

  /**
   * Binding for the included keypad, which gives access to its keys without further lookups.
   */
  @NonNull
  public final DialpadKeypadBinding includedDialpad;

  @NonNull
  public final LinearLayout callButtonsLayout;

  private DialpadFragmentBinding(@NonNull DialpadView rootView, @NonNull ImageView callButton,
      @NonNull ImageView deleteButton, @NonNull ImageView hideDialpadButton,
      @NonNull ImageView saveContactButton, @NonNull DialpadView dialpadView,
      @NonNull AppCompatEditText digitsEditText, @NonNull DialpadKeypadBinding includedDialpad,
      @NonNull LinearLayout callButtonsLayout) {
    this.rootView = rootView;
    this.callButton = callButton;
    this.deleteButton = deleteButton;
    this.hideDialpadButton = hideDialpadButton;
    this.saveContactButton = saveContactButton;
    this.dialpadView = dialpadView;
    this.digitsEditText = digitsEditText;
    this.includedDialpad = includedDialpad;
    this.callButtonsLayout = callButtonsLayout;
  }

  @NonNull
  public DialpadView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialpadFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach set to false, inflate returns the DialpadView root instead of parent, so bind
    // receives the right view. If attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.dialpad_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialpadFragmentBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out of the block with its id.
    int id;
    missingId: {
      id = R.id.button_call;
      ImageView callButton = ViewBindings.findChildViewById(rootView, id);
      if (callButton == null) {
        break missingId;
      }

      id = R.id.button_delete;
      ImageView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.button_hide_dialpad;
      ImageView hideDialpadButton = ViewBindings.findChildViewById(rootView, id);
      if (hideDialpadButton == null) {
        break missingId;
      }

      id = R.id.button_save_contact;
      ImageView saveContactButton = ViewBindings.findChildViewById(rootView, id);
      if (saveContactButton == null) {
        break missingId;
      }

      // This cast sits between lookups, so a root that is not a DialpadView fails with
      // ClassCastException only after the four buttons were found.
      DialpadView dialpadView = (DialpadView) rootView;

      id = R.id.digits_edit_text;
      AppCompatEditText digitsEditText = ViewBindings.findChildViewById(rootView, id);
      if (digitsEditText == null) {
        break missingId;
      }

      id = R.id.included_dialpad;
      View included_dialpad = ViewBindings.findChildViewById(rootView, id);
      if (included_dialpad == null) {
        break missingId;
      }
      // DialpadKeypadBinding.bind throws its own NullPointerException naming the first missing
      // keypad child, and that exception passes straight through this method.
      DialpadKeypadBinding binding_included_dialpad = DialpadKeypadBinding.bind(included_dialpad);

      id = R.id.layout_call_buttons;
      LinearLayout callButtonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (callButtonsLayout == null) {
        break missingId;
      }

      // Arguments follow the constructor order, with the raw root first and dialpadView, the same
      // object, in sixth place.
      return new DialpadFragmentBinding((DialpadView) rootView, callButton, deleteButton,
          hideDialpadButton, saveContactButton, dialpadView, digitsEditText,
          binding_included_dialpad, callButtonsLayout);
    }
    // For example, a layout lacking layout_call_buttons reaches this point with id equal to
    // R.id.layout_call_buttons, and the message ends with that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
