/*
 * Binds the dialpad keypad, a TableLayout of key views, which DialpadFragmentBinding uses for its
 * included keypad. bind looks up the number display, the voicemail icon and twelve keys by id, in
 * order. Eleven of the keys are wrapped by DialpadKeyBinding.bind, which checks each key's letters
 * and number labels. The first missing view at either level ends the call with a
 * NullPointerException, so a returned binding has every key resolved.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBindings;

import com.quanolio.dialer.R;
import com.quanolio.dialer.ui.widgets.DialpadKeyButton;

public final class DialpadKeypadBinding {
  /**
   * Same object as tableLayout; both come from the cast root.
   */
  @NonNull
  private final TableLayout rootView;

  @NonNull
  public final TableLayout tableLayout;

  /**
   * Found by searching the whole table. Each wrapped key also contains a view with the
   * dialpad_key_number id, so this field holds the first view with that id met in the table's
   * child order.
   */
  @NonNull
  public final TextView dialpadKeyNumber;

  @NonNull
  public final ImageView dialpadKeyVoicemail;

  @NonNull
  public final DialpadKeyBinding key0;

  /**
   * Unlike the other keys, key_1 is kept as the raw DialpadKeyButton, and its labels are not
   * looked up.
   */
  @NonNull
  public final DialpadKeyButton key1;

  @NonNull
  public final DialpadKeyBinding key2;

  @NonNull
  public final DialpadKeyBinding key3;

  @NonNull
  public final DialpadKeyBinding key4;

  @NonNull
  public final DialpadKeyBinding key5;

  @NonNull
  public final DialpadKeyBinding key6;

  @NonNull
  public final DialpadKeyBinding key7;

  @NonNull
  public final DialpadKeyBinding key8;

  @NonNull
  public final DialpadKeyBinding key9;

  @NonNull
  public final DialpadKeyBinding keyHex;

  @NonNull
  public final DialpadKeyBinding keyStar;

  /**
   * Parameter order is root, table, number display, voicemail icon, key0, raw key1, keys 2 to 9,
   * then hex and star; bind must pass arguments in exactly this order.
   */
  private DialpadKeypadBinding(@NonNull TableLayout rootView, @NonNull TableLayout tableLayout,
      @NonNull TextView dialpadKeyNumber, @NonNull ImageView dialpadKeyVoicemail,
      @NonNull DialpadKeyBinding key0, @NonNull DialpadKeyButton key1,
      @NonNull DialpadKeyBinding key2, @NonNull DialpadKeyBinding key3,
      @NonNull DialpadKeyBinding key4, @NonNull DialpadKeyBinding key5,
      @NonNull DialpadKeyBinding key6, @NonNull DialpadKeyBinding key7,
      @NonNull DialpadKeyBinding key8, @NonNull DialpadKeyBinding key9,
      @NonNull DialpadKeyBinding keyHex, @NonNull DialpadKeyBinding keyStar) {
    this.rootView = rootView;
    this.tableLayout = tableLayout;
    this.dialpadKeyNumber = dialpadKeyNumber;
    this.dialpadKeyVoicemail = dialpadKeyVoicemail;
    this.key0 = key0;
    this.key1 = key1;
    this.key2 = key2;
    this.key3 = key3;
    this.key4 = key4;
    this.key5 = key5;
    this.key6 = key6;
    this.key7 = key7;
    this.key8 = key8;
    this.key9 = key9;
    this.keyHex = keyHex;
    this.keyStar = keyStar;
  }

  @NonNull
  public static DialpadKeypadBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out of the block with its id.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a TableLayout fails with
      // ClassCastException before any missing-view check.
      TableLayout tableLayout = (TableLayout) rootView;

      id = R.id.dialpad_key_number;
      TextView dialpadKeyNumber = ViewBindings.findChildViewById(rootView, id);
      if (dialpadKeyNumber == null) {
        break missingId;
      }

      id = R.id.dialpad_key_voicemail;
      ImageView dialpadKeyVoicemail = ViewBindings.findChildViewById(rootView, id);
      if (dialpadKeyVoicemail == null) {
        break missingId;
      }

      id = R.id.key_0;
      View key_0 = ViewBindings.findChildViewById(rootView, id);
      if (key_0 == null) {
        break missingId;
      }
      // If this key view lacks either label, DialpadKeyBinding.bind throws here, and the message
      // names the label id rather than key_0.
      DialpadKeyBinding binding_key_0 = DialpadKeyBinding.bind(key_0);

      id = R.id.key_1;
      // The generic lookup casts the match to DialpadKeyButton, so a key_1 view of any other type
      // throws ClassCastException.
      DialpadKeyButton key1 = ViewBindings.findChildViewById(rootView, id);
      if (key1 == null) {
        break missingId;
      }

      id = R.id.key_2;
      View key_2 = ViewBindings.findChildViewById(rootView, id);
      if (key_2 == null) {
        break missingId;
      }
      // Each remaining key goes through the same find, null check and wrap steps, so a fault in
      // any one stops the rest.
      DialpadKeyBinding binding_key_2 = DialpadKeyBinding.bind(key_2);

      id = R.id.key_3;
      View key_3 = ViewBindings.findChildViewById(rootView, id);
      if (key_3 == null) {
        break missingId;
      }
      DialpadKeyBinding binding_key_3 = DialpadKeyBinding.bind(key_3);

      id = R.id.key_4;
      View key_4 = ViewBindings.findChildViewById(rootView, id);
      if (key_4 == null) {
        break missingId;
      }
      DialpadKeyBinding binding_key_4 = DialpadKeyBinding.bind(key_4);

      id = R.id.key_5;
      View key_5 = ViewBindings.findChildViewById(rootView, id);
      if (key_5 == null) {
        break missingId;
      }
      DialpadKeyBinding binding_key_5 = DialpadKeyBinding.bind(key_5);

      id = R.id.key_6;
      View key_6 = ViewBindings.findChildViewById(rootView, id);
      if (key_6 == null) {
        break missingId;
      }
      DialpadKeyBinding binding_key_6 = DialpadKeyBinding.bind(key_6);

      id = R.id.key_7;
      View key_7 = ViewBindings.findChildViewById(rootView, id);
      if (key_7 == null) {
        break missingId;
      }
      DialpadKeyBinding binding_key_7 = DialpadKeyBinding.bind(key_7);

      id = R.id.key_8;
      View key_8 = ViewBindings.findChildViewById(rootView, id);
      if (key_8 == null) {
        break missingId;
      }
      DialpadKeyBinding binding_key_8 = DialpadKeyBinding.bind(key_8);

      id = R.id.key_9;
      View key_9 = ViewBindings.findChildViewById(rootView, id);
      if (key_9 == null) {
        break missingId;
      }
      DialpadKeyBinding binding_key_9 = DialpadKeyBinding.bind(key_9);

      id = R.id.key_hex;
      View key_hex = ViewBindings.findChildViewById(rootView, id);
      if (key_hex == null) {
        break missingId;
      }
      DialpadKeyBinding binding_key_hex = DialpadKeyBinding.bind(key_hex);

      id = R.id.key_star;
      View key_star = ViewBindings.findChildViewById(rootView, id);
      if (key_star == null) {
        break missingId;
      }
      DialpadKeyBinding binding_key_star = DialpadKeyBinding.bind(key_star);

      // The raw key1 sits between binding_key_0 and binding_key_2, matching the constructor's
      // mixed parameter types.
      return new DialpadKeypadBinding((TableLayout) rootView, tableLayout, dialpadKeyNumber,
          dialpadKeyVoicemail, binding_key_0, key1, binding_key_2, binding_key_3, binding_key_4,
          binding_key_5, binding_key_6, binding_key_7, binding_key_8, binding_key_9, binding_key_hex,
          binding_key_star);
    }
    // For example, a table with no key_hex view arrives here with id equal to R.id.key_hex, and
    // the message ends with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
