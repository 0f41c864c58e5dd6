/*
 * Lays out a dialpad key as a FrameLayout; setOnPressedListener accepts a listener without keeping
 * it, OnPressedListener declares no methods, and setPressed passes straight to FrameLayout.
 */
package com.quanolio.dialer.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.jetbrains.annotations.Nullable;

/**
 * The layout for a dialpad key.
 */
public class DialpadKeyButton extends FrameLayout {

    public DialpadKeyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPressedListener(@Nullable OnPressedListener onPressedListener) {
    }

    public interface OnPressedListener {
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
    }
}
