package app.theme;

/**
 * Attribute sets read with obtainStyledAttributes. The ids must stay in ascending order.
 */
public final class StyleableAttrs {
    private StyleableAttrs() {
    }

    /** CheckableLabeledButton: 0 enabled, 1 icon (android:src), 2 text. */
    public static final int[] checkableLabeledButton = {
            android.R.attr.enabled, android.R.attr.src, android.R.attr.text
    };
}
