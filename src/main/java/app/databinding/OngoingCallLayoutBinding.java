/*
 * Binds ongoing_call_layout from a root view that already exists. It has no inflate, so it is
 * reached only through bind, for example from FragmentOngoingCallBinding with its included child.
 * bind finds two Guidelines, the end call ImageButton and five TextViews, casts the root to
 * ConstraintLayout for container, and throws naming the first missing id. Several fields reorder
 * the words of their id, for example guide_status_bar becomes statusBarGuide and incall_end_call
 * becomes endCallButton.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import androidx.viewbinding.ViewBindings;

import com.quanolio.dialer.R;

/**
 * Has no getRoot(); the root is reachable through container, which bind sets to the same object as
 * rootView.
 */
public final class OngoingCallLayoutBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A Guideline draws nothing; it marks a position inside the ConstraintLayout that other children
   * are constrained to.
   */
  @NonNull
  public final Guideline bottomMarginGuide;

  @NonNull
  public final Guideline statusBarGuide;

  @NonNull
  public final ImageButton endCallButton;

  @NonNull
  public final ConstraintLayout container;

  /**
   * Found under text_caller, the same id name the incoming call layout uses; lookups are limited
   * to views below this root, so the two do not clash.
   */
  @NonNull
  public final TextView callerText;

  @NonNull
  public final TextView secondaryCallText;

  @NonNull
  public final TextView secondaryCallInfoText;

  @NonNull
  public final TextView simText;

  @NonNull
  public final TextView stopwatchText;

  /**
   * Parameters follow the lookup order, with container placed after the end call button; the five
   * TextView arguments share a type, so a swap would compile and mix up the texts.
   */
  private OngoingCallLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline bottomMarginGuide, @NonNull Guideline statusBarGuide,
      @NonNull ImageButton endCallButton, @NonNull ConstraintLayout container,
      @NonNull TextView callerText, @NonNull TextView secondaryCallText,
      @NonNull TextView secondaryCallInfoText, @NonNull TextView simText,
      @NonNull TextView stopwatchText) {
    this.rootView = rootView;
    this.bottomMarginGuide = bottomMarginGuide;
    this.statusBarGuide = statusBarGuide;
    this.endCallButton = endCallButton;
    this.container = container;
    this.callerText = callerText;
    this.secondaryCallText = secondaryCallText;
    this.secondaryCallInfoText = secondaryCallInfoText;
    this.simText = simText;
    this.stopwatchText = stopwatchText;
  }

  @NonNull
  public static OngoingCallLayoutBinding bind(@NonNull View rootView) {
    int id;
    // A missing view breaks out to the error below with its id.
    missingId: {
      id = R.id.guide_bottom_margin;
      Guideline bottomMarginGuide = ViewBindings.findChildViewById(rootView, id);
      if (bottomMarginGuide == null) {
        break missingId;
      }

      id = R.id.guide_status_bar;
      Guideline statusBarGuide = ViewBindings.findChildViewById(rootView, id);
      if (statusBarGuide == null) {
        break missingId;
      }

      id = R.id.incall_end_call;
      ImageButton endCallButton = ViewBindings.findChildViewById(rootView, id);
      if (endCallButton == null) {
        break missingId;
      }

      // Cast between lookups: a root that is not a ConstraintLayout throws ClassCastException
      // here, after the guidelines and end call button were found but before any text lookup.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.text_caller;
      TextView callerText = ViewBindings.findChildViewById(rootView, id);
      if (callerText == null) {
        break missingId;
      }

      id = R.id.text_secondary_call;
      TextView secondaryCallText = ViewBindings.findChildViewById(rootView, id);
      if (secondaryCallText == null) {
        break missingId;
      }

      id = R.id.text_secondary_call_info;
      TextView secondaryCallInfoText = ViewBindings.findChildViewById(rootView, id);
      if (secondaryCallInfoText == null) {
        break missingId;
      }

      id = R.id.text_sim;
      TextView simText = ViewBindings.findChildViewById(rootView, id);
      if (simText == null) {
        break missingId;
      }

      // The last lookup, so a missing text_stopwatch is reported only when every earlier id was
      // found.
      id = R.id.text_stopwatch;
      TextView stopwatchText = ViewBindings.findChildViewById(rootView, id);
      if (stopwatchText == null) {
        break missingId;
      }

      return new OngoingCallLayoutBinding((ConstraintLayout) rootView, bottomMarginGuide,
          statusBarGuide, endCallButton, container, callerText, secondaryCallText,
          secondaryCallInfoText, simText, stopwatchText);
    }
    // The message holds the resource name, in the form package:id/entry, of the first id that
    // failed; a failure here also ends any outer bind that called this one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
