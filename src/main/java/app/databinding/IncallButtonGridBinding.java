/*
 * Binds incall_button_grid, a GridLayout root holding six CheckableLabeledButton children. bind
 * checks the ids in a fixed order: add call, hold, keypad, mute, speaker, transfer. It then casts
 * the root and stores it both as rootView and as container. The constructor's parameter names
 * differ from the field names, but each argument lands in the field for the same button.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;

import com.quanolio.dialer.R;
import com.quanolio.dialer.ui.widgets.CheckableLabeledButton;

/**
 * Holds the six buttons of incall_button_grid. Field names follow the ids, for example
 * button_add_call becomes buttonAddCall. Renaming a field therefore does not change which id is
 * looked up.
 */
public final class IncallButtonGridBinding {
  @NonNull
  private final GridLayout rootView;

  /**
   * Found under button_add_call and passed to the constructor as addCallButton.
   */
  @NonNull
  public final CheckableLabeledButton buttonAddCall;

  @NonNull
  public final CheckableLabeledButton buttonHold;

  @NonNull
  public final CheckableLabeledButton buttonKeypad;

  @NonNull
  public final CheckableLabeledButton buttonMute;

  @NonNull
  public final CheckableLabeledButton buttonSpeaker;

  @NonNull
  public final CheckableLabeledButton buttonTransfer;

  /**
   * Same object as getRoot(): bind sets it from the cast root, not from a lookup.
   */
  @NonNull
  public final GridLayout container;

  /**
   * Parameters follow the lookup order in bind; all six buttons share one type, so two swapped
   * arguments would still compile but tie a field to the wrong button.
   */
  private IncallButtonGridBinding(@NonNull GridLayout rootView,
      @NonNull CheckableLabeledButton addCallButton, @NonNull CheckableLabeledButton holdButton,
      @NonNull CheckableLabeledButton keypadButton, @NonNull CheckableLabeledButton muteButton,
      @NonNull CheckableLabeledButton speakerButton, @NonNull CheckableLabeledButton transferButton,
      @NonNull GridLayout container) {
    this.rootView = rootView;
    this.buttonAddCall = addCallButton;
    this.buttonHold = holdButton;
    this.buttonKeypad = keypadButton;
    this.buttonMute = muteButton;
    this.buttonSpeaker = speakerButton;
    this.buttonTransfer = transferButton;
    this.container = container;
  }

  @NonNull
  public GridLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncallButtonGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false gives the root layout params from the parent; the
    // root is added only when attachToParent is true.
    View root = inflater.inflate(R.layout.incall_button_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncallButtonGridBinding bind(@NonNull View rootView) {
    int id;
    // A missing view breaks out to the error below with its id.
    missingId: {
      // Order only affects the error: the first id not found ends the block, so a grid missing
      // both hold and mute reports hold.
      id = R.id.button_add_call;
      CheckableLabeledButton addCallButton = ViewBindings.findChildViewById(rootView, id);
      if (addCallButton == null) {
        break missingId;
      }

      id = R.id.button_hold;
      CheckableLabeledButton holdButton = ViewBindings.findChildViewById(rootView, id);
      if (holdButton == null) {
        break missingId;
      }

      id = R.id.button_keypad;
      CheckableLabeledButton keypadButton = ViewBindings.findChildViewById(rootView, id);
      if (keypadButton == null) {
        break missingId;
      }

      id = R.id.button_mute;
      CheckableLabeledButton muteButton = ViewBindings.findChildViewById(rootView, id);
      if (muteButton == null) {
        break missingId;
      }

      id = R.id.button_speaker;
      CheckableLabeledButton speakerButton = ViewBindings.findChildViewById(rootView, id);
      if (speakerButton == null) {
        break missingId;
      }

      id = R.id.button_transfer;
      CheckableLabeledButton transferButton = ViewBindings.findChildViewById(rootView, id);
      if (transferButton == null) {
        break missingId;
      }

      // Cast only after all six lookups; a root of another type throws ClassCastException here
      // instead of the missing-view exception.
      GridLayout container = (GridLayout) rootView;

      return new IncallButtonGridBinding((GridLayout) rootView, addCallButton, holdButton,
          keypadButton, muteButton, speakerButton, transferButton, container);
    }
    // The message holds the resource name, in the form package:id/entry, of the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
