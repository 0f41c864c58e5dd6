package app.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.animation.ValueAnimator;

import anim.Interpolators;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The fling animator's timing (density 1, so the speed threshold is 250 px/s). */
@RunWith(RobolectricTestRunner.class)
public class MotionAnimatorTest {

    @Test
    public void fastFlingEndsSoonerThanTheScale_slowOneTakesTheScaleLinearly() {
        MotionAnimator motion = new MotionAnimator(RuntimeEnvironment.getApplication(), 0.3f);
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1000);

        // 1000 px at 10000 px/s: the curve starting at that speed ends in 2.857 * 0.1 s.
        motion.applyTiming(anim, 0, 1000, 10000);
        assertEquals(285, anim.getDuration());

        // Below the threshold the peak time (the scale, 300 ms) is used with a linear curve.
        motion.applyTiming(anim, 0, 1000, 100);
        assertEquals(300, anim.getDuration());
        assertSame(Interpolators.LINEAR, anim.getInterpolator());
    }
}
