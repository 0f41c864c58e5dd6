package com.quanolio.dialer.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The dialpad: digits field, keypad and call buttons, stacked.
 */
public class DialpadView extends LinearLayout {
    public DialpadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
