package anim;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

/**
 * Shared interpolators for the fling animations.
 */
public final class Interpolators {
    private Interpolators() {
    }

    /** Fast out, slow in: used when a fling is too slow to shape the curve. */
    public static final Interpolator ADAPTIVE_FALLBACK = new PathInterpolator(0.4f, 0f, 0.2f, 1f);

    public static final Interpolator LINEAR = new LinearInterpolator();
}
