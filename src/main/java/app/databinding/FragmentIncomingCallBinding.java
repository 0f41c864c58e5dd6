/*
 * Binds the fragment_incoming_call layout to typed fields. inflate builds the view tree and passes
 * its root to bind, which looks up each required child by id; the private constructor then stores
 * the results. Callers may also skip inflate and pass an already inflated root straight to bind.
 * Every lookup must succeed or bind throws, so each public field of a returned binding is
 * non-null. The ConstraintLayout root is exposed twice, through getRoot() and through container.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import androidx.viewbinding.ViewBindings;

import com.quanolio.dialer.R;

/**
 * Only bind creates instances, so holding one means all fourteen looked-up children were found
 * under the same root.
 */
public final class FragmentIncomingCallBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView buttonMessage;

  @NonNull
  public final ConstraintLayout carCard;

  @NonNull
  public final ImageView carCardImage;

  @NonNull
  public final TextView carCardText;

  @NonNull
  public final LinearLayout contactInfo;

  @NonNull
  public final FragmentContainerView flingFragment;

  /**
   * Not looked up: bind sets this to the root view itself, so it is the same object getRoot()
   * returns.
   */
  @NonNull
  public final ConstraintLayout container;

  /**
   * A Barrier draws nothing; ConstraintLayout positions other children against the edge it
   * computes from its referenced views.
   */
  @NonNull
  public final Barrier methodBarrier;

  @NonNull
  public final FragmentContainerView multipleCallFragment;

  @NonNull
  public final Barrier smallMethodBarrier;

  @NonNull
  public final TextView textCaller;

  @NonNull
  public final TextView textMessage;

  @NonNull
  public final TextView textSim;

  @NonNull
  public final TextView textStatus;

  @NonNull
  public final FragmentContainerView twoButtonFragment;

  /**
   * Only stores references and checks nothing, so it is reached only through bind after every
   * lookup has passed.
   */
  private FragmentIncomingCallBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView buttonMessage, @NonNull ConstraintLayout carCard,
      @NonNull ImageView carCardImage, @NonNull TextView carCardText,
      @NonNull LinearLayout contactInfo, @NonNull FragmentContainerView flingFragment,
      @NonNull ConstraintLayout container, @NonNull Barrier methodBarrier,
      @NonNull FragmentContainerView multipleCallFragment, @NonNull Barrier smallMethodBarrier,
      @NonNull TextView textCaller, @NonNull TextView textMessage, @NonNull TextView textSim,
      @NonNull TextView textStatus, @NonNull FragmentContainerView twoButtonFragment) {
    this.rootView = rootView;
    this.buttonMessage = buttonMessage;
    this.carCard = carCard;
    this.carCardImage = carCardImage;
    this.carCardText = carCardText;
    this.contactInfo = contactInfo;
    this.flingFragment = flingFragment;
    this.container = container;
    this.methodBarrier = methodBarrier;
    this.multipleCallFragment = multipleCallFragment;
    this.smallMethodBarrier = smallMethodBarrier;
    this.textCaller = textCaller;
    this.textMessage = textMessage;
    this.textSim = textSim;
    this.textStatus = textStatus;
    this.twoButtonFragment = twoButtonFragment;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true, parent must be non-null, because the root is handed to
   * parent.addView.
   */
  @NonNull
  public static FragmentIncomingCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params for the root
    // from the parent's type without adding it yet; adding happens below only when asked.
    View root = inflater.inflate(R.layout.fragment_incoming_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIncomingCallBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so the code after the block knows which view was
    // missing when a check breaks out.
    int id;
    // A missing view breaks out to the error below with its id.
    missingId: {
      id = R.id.button_message;
      ImageView buttonMessage = ViewBindings.findChildViewById(rootView, id);
      if (buttonMessage == null) {
        break missingId;
      }

      id = R.id.car_card;
      ConstraintLayout carCard = ViewBindings.findChildViewById(rootView, id);
      if (carCard == null) {
        break missingId;
      }

      id = R.id.car_card_image;
      ImageView carCardImage = ViewBindings.findChildViewById(rootView, id);
      if (carCardImage == null) {
        break missingId;
      }

      id = R.id.car_card_text;
      TextView carCardText = ViewBindings.findChildViewById(rootView, id);
      if (carCardText == null) {
        break missingId;
      }

      id = R.id.contact_info;
      LinearLayout contactInfo = ViewBindings.findChildViewById(rootView, id);
      if (contactInfo == null) {
        break missingId;
      }

      id = R.id.fling_fragment;
      FragmentContainerView flingFragment = ViewBindings.findChildViewById(rootView, id);
      if (flingFragment == null) {
        break missingId;
      }

      // The root is cast rather than looked up; a root that is not a ConstraintLayout throws
      // ClassCastException here, before the remaining lookups run.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.method_barrier;
      Barrier methodBarrier = ViewBindings.findChildViewById(rootView, id);
      if (methodBarrier == null) {
        break missingId;
      }

      id = R.id.multiple_call_fragment;
      FragmentContainerView multipleCallFragment = ViewBindings.findChildViewById(rootView, id);
      if (multipleCallFragment == null) {
        break missingId;
      }

      id = R.id.small_method_barrier;
      Barrier smallMethodBarrier = ViewBindings.findChildViewById(rootView, id);
      if (smallMethodBarrier == null) {
        break missingId;
      }

      id = R.id.text_caller;
      TextView textCaller = ViewBindings.findChildViewById(rootView, id);
      if (textCaller == null) {
        break missingId;
      }

      id = R.id.text_message;
      TextView textMessage = ViewBindings.findChildViewById(rootView, id);
      if (textMessage == null) {
        break missingId;
      }

      id = R.id.text_sim;
      TextView textSim = ViewBindings.findChildViewById(rootView, id);
      if (textSim == null) {
        break missingId;
      }

      id = R.id.text_status;
      TextView textStatus = ViewBindings.findChildViewById(rootView, id);
      if (textStatus == null) {
        break missingId;
      }

      id = R.id.two_button_fragment;
      FragmentContainerView twoButtonFragment = ViewBindings.findChildViewById(rootView, id);
      if (twoButtonFragment == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups found a view; the root is cast again for rootView,
      // so rootView and container hold the same object.
      return new FragmentIncomingCallBinding((ConstraintLayout) rootView, buttonMessage, carCard,
          carCardImage, carCardText, contactInfo, flingFragment, container, methodBarrier,
          multipleCallFragment, smallMethodBarrier, textCaller, textMessage, textSim, textStatus,
          twoButtonFragment);
    }
    // Resources.getResourceName gives the form package:id/entry, so a root missing both
    // text_caller and text_sim reports text_caller, the one checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
