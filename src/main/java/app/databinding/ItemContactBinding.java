/*
 * Binds item_contact: a ConstraintLayout root holding a photo, four TextViews, four ImageButtons,
 * two ImageViews, a FrameLayout, four nested ConstraintLayouts and an item_header child. bind
 * looks up seventeen ids in a fixed order and wraps the header child in ItemHeaderBinding. The
 * binding is built only when every lookup succeeds. Many field names drop the item_ prefix of
 * their id, for example item_call_button becomes callButton, so searching the layout for a field
 * name will not find it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import com.quanolio.dialer.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * There is no container field here, so the root is reachable only through getRoot().
 */
public final class ItemContactBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView addClientIcon;

  @NonNull
  public final ImageView addContactIcon;

  @NonNull
  public final ConstraintLayout buttons;

  /**
   * Its id is frameLayout, written in camel case unlike the other ids, so the field name matches
   * the id exactly.
   */
  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ImageButton callButton;

  @NonNull
  public final ImageButton clientButton;

  @NonNull
  public final ConstraintLayout contactBase;

  @NonNull
  public final ImageButton contactButton;

  @NonNull
  public final ConstraintLayout contactExpanded;

  /**
   * Not to be confused with expandedContactInfo: this is the ConstraintLayout with id
   * item_contact_expanded_info, while that one is a TextView with id item_expanded_contact_info.
   */
  @NonNull
  public final ConstraintLayout contactExpandedInfo;

  @NonNull
  public final TextView contactInfo;

  @NonNull
  public final TextView contactName;

  @NonNull
  public final TextView contactNumber;

  @NonNull
  public final TextView expandedContactInfo;

  /**
   * Nested binding for the item_header child; that child must be a TextView, because
   * ItemHeaderBinding.bind casts it.
   */
  @NonNull
  public final ItemHeaderBinding header;

  /**
   * The view under item_photo must be a CircleImageView, otherwise the assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final CircleImageView photo;

  @NonNull
  public final ImageButton smsButton;

  /**
   * Eighteen parameters, in lookup order after the root; many share a type, so a swapped argument
   * would compile and tie a field to the wrong view.
   */
  private ItemContactBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView addClientIcon,
      @NonNull ImageView addContactIcon, @NonNull ConstraintLayout buttons,
      @NonNull FrameLayout frameLayout, @NonNull ImageButton callButton,
      @NonNull ImageButton clientButton, @NonNull ConstraintLayout contactBase,
      @NonNull ImageButton contactButton, @NonNull ConstraintLayout contactExpanded,
      @NonNull ConstraintLayout contactExpandedInfo, @NonNull TextView contactInfo,
      @NonNull TextView contactName, @NonNull TextView contactNumber,
      @NonNull TextView expandedContactInfo, @NonNull ItemHeaderBinding header,
      @NonNull CircleImageView photo, @NonNull ImageButton smsButton) {
    this.rootView = rootView;
    this.addClientIcon = addClientIcon;
    this.addContactIcon = addContactIcon;
    this.buttons = buttons;
    this.frameLayout = frameLayout;
    this.callButton = callButton;
    this.clientButton = clientButton;
    this.contactBase = contactBase;
    this.contactButton = contactButton;
    this.contactExpanded = contactExpanded;
    this.contactExpandedInfo = contactExpandedInfo;
    this.contactInfo = contactInfo;
    this.contactName = contactName;
    this.contactNumber = contactNumber;
    this.expandedContactInfo = expandedContactInfo;
    this.header = header;
    this.photo = photo;
    this.smsButton = smsButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false gives the root layout params from the parent;
    // addView runs only when attachToParent is set.
    View root = inflater.inflate(R.layout.item_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContactBinding bind(@NonNull View rootView) {
    int id;
    // A missing view breaks out to the error below with its id.
    missingId: {
      id = R.id.add_client_icon;
      ImageView addClientIcon = ViewBindings.findChildViewById(rootView, id);
      if (addClientIcon == null) {
        break missingId;
      }

      id = R.id.add_contact_icon;
      ImageView addContactIcon = ViewBindings.findChildViewById(rootView, id);
      if (addContactIcon == null) {
        break missingId;
      }

      id = R.id.buttons;
      ConstraintLayout buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      // From here on every id has an item_ prefix that the field drops; item_call_button, for
      // example, is stored as callButton.
      id = R.id.item_call_button;
      ImageButton callButton = ViewBindings.findChildViewById(rootView, id);
      if (callButton == null) {
        break missingId;
      }

      id = R.id.item_client_button;
      ImageButton clientButton = ViewBindings.findChildViewById(rootView, id);
      if (clientButton == null) {
        break missingId;
      }

      id = R.id.item_contact_base;
      ConstraintLayout contactBase = ViewBindings.findChildViewById(rootView, id);
      if (contactBase == null) {
        break missingId;
      }

      id = R.id.item_contact_button;
      ImageButton contactButton = ViewBindings.findChildViewById(rootView, id);
      if (contactButton == null) {
        break missingId;
      }

      id = R.id.item_contact_expanded;
      ConstraintLayout contactExpanded = ViewBindings.findChildViewById(rootView, id);
      if (contactExpanded == null) {
        break missingId;
      }

      id = R.id.item_contact_expanded_info;
      ConstraintLayout contactExpandedInfo = ViewBindings.findChildViewById(rootView, id);
      if (contactExpandedInfo == null) {
        break missingId;
      }

      id = R.id.item_contact_info;
      TextView contactInfo = ViewBindings.findChildViewById(rootView, id);
      if (contactInfo == null) {
        break missingId;
      }

      id = R.id.item_contact_name;
      TextView contactName = ViewBindings.findChildViewById(rootView, id);
      if (contactName == null) {
        break missingId;
      }

      id = R.id.item_contact_number;
      TextView contactNumber = ViewBindings.findChildViewById(rootView, id);
      if (contactNumber == null) {
        break missingId;
      }

      id = R.id.item_expanded_contact_info;
      TextView expandedContactInfo = ViewBindings.findChildViewById(rootView, id);
      if (expandedContactInfo == null) {
        break missingId;
      }

      id = R.id.item_header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // Runs before item_photo and item_sms_button are checked; if item_header is not a TextView,
      // this throws ClassCastException instead of the missing-view error.
      ItemHeaderBinding binding_header = ItemHeaderBinding.bind(header);

      id = R.id.item_photo;
      CircleImageView photo = ViewBindings.findChildViewById(rootView, id);
      if (photo == null) {
        break missingId;
      }

      id = R.id.item_sms_button;
      ImageButton smsButton = ViewBindings.findChildViewById(rootView, id);
      if (smsButton == null) {
        break missingId;
      }

      // The root is cast only here; a root that is not a ConstraintLayout fails with
      // ClassCastException after all seventeen lookups.
      return new ItemContactBinding((ConstraintLayout) rootView, addClientIcon, addContactIcon,
          buttons, frameLayout, callButton, clientButton, contactBase, contactButton,
          contactExpanded, contactExpandedInfo, contactInfo, contactName, contactNumber,
          expandedContactInfo, binding_header, photo, smsButton);
    }
    // The message holds the resource name, in the form package:id/entry, of the first missing id
    // in the order above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
