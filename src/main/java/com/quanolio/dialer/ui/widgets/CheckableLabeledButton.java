/*
 * Draws a round icon with a single-line label below it, as one checkable, clickable LinearLayout.
 * The checked flag is added to the layout's drawable state as state_checked, and both children
 * copy the parent's state, so the icon tint and background follow checked, pressed and enabled.
 * setChecked and state restore change the flag without calling the CheckedChangeListener. toggle,
 * reached through performClick unless toggleClickable switched that off, notifies the listener and
 * then stores the new value. SavedState carries the flag across instance-state save and restore.
 */
package com.quanolio.dialer.ui.widgets;

import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SoundEffectConstants;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import logging.AppLog;
import app.theme.StyleableAttrs;

import com.quanolio.dialer.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CheckableLabeledButton extends LinearLayout implements Checkable {
    /**
     * Extra drawable state merged in onCreateDrawableState while the button is checked.
     */
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    /**
     * Last resource passed to setIconDrawable; 0 means none yet, and since 0 is never a valid
     * resource id the first real call always loads.
     */
    private int iconResId = 0;
    private ImageView iconView;
    private TextView labelView;

    // A callback to notify when the checked state of this Button changes.
    private CheckedChangeListener onCheckedListener;

    // Whether a click toggles the checked state.
    private boolean togglesOnClick = true;

    private boolean checked;
    /**
     * Both backgrounds are loaded once and swapped onto the icon by setShouldShowMoreIndicator.
     */
    private Drawable moreBackground;
    private Drawable background;
    /**
     * Blocks re-entry into dispatchChecked while the listener runs, for example a listener that
     * calls toggle on this same button.
     */
    private boolean dispatching;

    public interface CheckedChangeListener {
        void onCheckedChanged(CheckableLabeledButton button, boolean checked);
    }

    public CheckableLabeledButton(@NotNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        moreBackground = getResources().getDrawable(R.drawable.incall_button_background_more, context.getTheme());
        background = getResources().getDrawable(R.drawable.incall_button_background, context.getTheme());

        // Values are read by position in StyleableAttrs.checkableLabeledButton: index 1 gives the
        // icon, 2 the label and 0 the enabled flag, which defaults to true. These indices must
        // match that array's order, and the TypedArray is recycled right after.
        TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableAttrs.checkableLabeledButton);
        Drawable icon = attributes.getDrawable(1);
        String text = attributes.getString(2);
        boolean enabled = attributes.getBoolean(0, true);
        attributes.recycle();

        int padding = getResources().getDimensionPixelOffset(R.dimen.incall_button_padding);
        setPadding(padding, padding, padding, padding);

        int labeledButtonSize = getResources().getDimensionPixelSize(R.dimen.incall_labeled_button_size);
        int labeledButtonIconSize = getResources().getDimensionPixelSize(R.dimen.incall_labeled_button_icon_size);
        // Centres the icon in its square; for example, a 56 px button with a 24 px icon gives (56
        // - 24) / 2 = 16 px padding on every side.
        int iconSidePadding = (labeledButtonSize - labeledButtonIconSize) / 2;

        iconView = new ImageView(context, null, android.R.style.Widget_Material_Button_Colored);
        LayoutParams params = generateDefaultLayoutParams();
        params.width = labeledButtonSize;
        params.height = labeledButtonSize;
        iconView.setLayoutParams(params);
        iconView.setPadding(iconSidePadding, iconSidePadding, iconSidePadding, iconSidePadding);
        iconView.setImageDrawable(icon);
        iconView.setImageTintMode(PorterDuff.Mode.SRC_IN);
        iconView.setImageTintList(getResources().getColorStateList(R.color.incall_button_icon, context.getTheme()));
        // The icon starts on a separately loaded plain background, not the cached field;
        // setShouldShowMoreIndicator later switches to the cached drawables.
        iconView.setBackground(getResources().getDrawable(R.drawable.incall_button_background, context.getTheme()));
        // Copying the parent's state lets the tint list and the state-list animator react to the
        // layout's checked and pressed states.
        iconView.setDuplicateParentStateEnabled(true);
        iconView.setElevation(getResources().getDimension(R.dimen.incall_button_elevation));
        iconView.setStateListAnimator(AnimatorInflater.loadStateListAnimator(context, R.animator.incall_button_elevation));

        addView(iconView);

        labelView = new TextView(context);
        params = generateDefaultLayoutParams();
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        params.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.incall_button_label_margin);
        labelView.setLayoutParams(params);
        labelView.setText(text);
        labelView.setSingleLine();
        // Long labels stay on one line, limited to about nine ems, and end in an ellipsis.
        labelView.setMaxEms(9);
        labelView.setEllipsize(TextUtils.TruncateAt.END);
        labelView.setGravity(Gravity.CENTER);
        labelView.setDuplicateParentStateEnabled(true);

        addView(labelView);

        setFocusable(true);
        setClickable(true);
        setEnabled(enabled);

        // The layout itself casts no outline shadow; depth comes from the icon's elevation and its
        // state-list animator.
        setOutlineProvider(null);
    }

    /**
     * Path used by setChecked and state restore: it updates the flag and drawable state without
     * calling the listener, and returns early when the value is unchanged.
     */
    private void applyChecked(boolean checked) {
        AppLog.debug("Checked " + checked);

        if (isChecked() == checked) {
            return;
        }

        this.checked = checked;
        refreshDrawableState();
    }

    /**
     * Keeps the checked flag alongside the superclass state; it is written to the parcel as a
     * single byte, 1 for checked and 0 otherwise.
     */
    private static class SavedState extends BaseSavedState {
        public final boolean checked;

        private SavedState(boolean checked, Parcelable superState) {
            super(superState);
            this.checked = checked;
        }

        /**
         * Reads in the same order writeToParcel writes: the superclass state first, then the
         * checked byte.
         */
        protected SavedState(Parcel source) {
            super(source);
            this.checked = source.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NotNull Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeByte((byte) (this.checked ? 1 : 0));
        }

        public static final Creator<SavedState> CREATOR = new Creator<>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Skips setImageResource when resid equals the last one set.
     */
    public void setIconDrawable(@DrawableRes int resid) {
        if (iconResId != resid) {
            iconView.setImageResource(resid);
            iconResId = resid;
        }
    }

    /**
     * Flips rather than sets, so calling it twice restores the default of toggling on click.
     */
    public void toggleClickable() {
        togglesOnClick = !togglesOnClick;
    }

    public Drawable getIconDrawable() {
        return iconView.getDrawable();
    }

    /**
     * Path used by toggle. The listener runs first, while isChecked() still returns the old value;
     * only then is the new value stored and the drawable state refreshed. An unchanged value, or a
     * re-entrant call made during the listener, returns without effect.
     */
    private void dispatchChecked(boolean checked) {
        AppLog.debug("Checked " + checked);

        if (isChecked() == checked) {
            return;
        }

        if (dispatching) {
            return;
        }

        dispatching = true;

        if (onCheckedListener != null) {
            onCheckedListener.onCheckedChanged(this, checked);
        }

        dispatching = false;

        this.checked = checked;
        refreshDrawableState();
    }

    public void setLabelText(@StringRes int resid) {
        labelView.setText(resid);
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        onCheckedListener = listener;
    }

    public void setShouldShowMoreIndicator(boolean showIndication) {
        iconView.setBackground(showIndication ? moreBackground : background);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        dispatchChecked(!isChecked());
    }

    @Override
    public void setChecked(boolean checked) {
        applyChecked(checked);
    }

    /**
     * Replaces the tint list set in initViews: checked icons take the given colour and every other
     * state is white, since the empty state row matches anything the first row does not.
     */
    public void setCheckedColor(final int color) {
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{}
                },
                new int[]{
                        color,
                        Color.WHITE
                }
        );
        iconView.setImageTintList(colorStateList);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Requests one extra slot so state_checked can be merged into the array without
        // overflowing it.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }

        return drawableState;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws so that drawables changed by the new state appear at once.
        invalidate();
    }

    @Override
    protected void onRestoreInstanceState(@NotNull Parcelable state) {
        // The cast expects the parcelable produced by onSaveInstanceState here; applyChecked
        // restores the flag without notifying the listener.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        applyChecked(savedState.checked);
        requestLayout();
    }

    @NotNull
    @Override
    protected Parcelable onSaveInstanceState() {
        return new SavedState(isChecked(), super.onSaveInstanceState());
    }

    @Override
    public boolean performClick() {
        // With toggling off, a click only reaches the normal OnClickListener.
        if (!togglesOnClick) {
            return super.performClick();
        }

        // Toggling before super.performClick means any OnClickListener already sees the new
        // checked state.
        toggle();

        final boolean handled = super.performClick();

        if (!handled) {
            // View only makes a sound effect if the onClickListener was
            // called, so we'll need to make one here instead.
            playSoundEffect(SoundEffectConstants.CLICK);
        }

        return handled;
    }
    

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        // Disabled buttons dim both children to 30% opacity; this runs on every drawable-state
        // refresh, so enabling or disabling the button updates it.
        iconView.setAlpha(isEnabled() ? 1.0f : 0.3f);
        labelView.setAlpha(isEnabled() ? 1.0f : 0.3f);
    }
}
