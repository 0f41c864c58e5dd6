/*
 * Turns vertical drags on a container into answer and reject decisions. A touch down starts a
 * gesture and a VelocityTracker, each move updates progress and moves the target, and lift or
 * cancel measures velocity, reports the release and settles: the target animates off-screen on a
 * decision or back to zero, then finish reports the decision and the end. The listener can take
 * any event first, and release detaches the controller.
 */
package dialer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.dialer.MotionAnimator;

/**
 * Vertical swipe on a container: dragging up a third of its height, or flinging up, accepts;
 * down rejects. The optional target view follows the finger, then slides out on a decision or
 * back to its place otherwise.
 */
public final class SwipeAnswerController implements View.OnTouchListener {

    public interface Listener {
        /** True consumes the event before the swipe handling sees it. */
        boolean onSwipeTouch(MotionEvent event);

        void onSwipeStart();

        /** From -1 (reject) to 1 (accept). */
        void onSwipeProgress(float progress);

        void onSwipeDecision(boolean accept);

        /** The finger is lifted; accept tells the direction it went. */
        void onSwipeReleased(boolean accept);

        void onSwipeEnd();
    }

    private final ViewGroup container;
    private final Listener listener;
    private final View target;
    private final MotionAnimator motion;
    /**
     * Non-null only while a gesture is in progress; events arriving without a preceding down are
     * ignored.
     */
    private VelocityTracker velocityTracker;
    private float startY;
    private float progress;
    private boolean enabled = true;
    /**
     * The last settle animation, kept so release can cancel it.
     */
    private Animator animator;

    private SwipeAnswerController(ViewGroup container, Listener listener, @Nullable View target) {
        this.container = container;
        this.listener = listener;
        this.target = target;
        this.motion = new MotionAnimator(container.getContext(), 0.3f);
    }

    public static SwipeAnswerController create(ViewGroup container, Listener listener, @Nullable View target) {
        SwipeAnswerController controller = new SwipeAnswerController(container, listener, target);
        // Installing the controller replaces any touch listener the container already had.
        container.setOnTouchListener(controller);
        return controller;
    }

    public void setSwipeEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void release() {
        container.setOnTouchListener(null);
        if (animator != null) animator.cancel();
        if (velocityTracker != null) velocityTracker.recycle();
        velocityTracker = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While disabled every event passes through untouched, including one that would start a
        // gesture.
        if (!enabled) return false;
        if (listener.onSwipeTouch(event)) return true;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            startY = event.getRawY();
            progress = 0;
            velocityTracker = VelocityTracker.obtain();
            velocityTracker.addMovement(event);
            listener.onSwipeStart();
            return true;
        }
        if (velocityTracker == null) return false;
        velocityTracker.addMovement(event);
        float dy = event.getRawY() - startY;
        if (action == MotionEvent.ACTION_MOVE) {
            // A third of the height is full progress: with height 900, dy -150 gives 0.5 toward
            // accept, and dy 450 gives -1.5, clamped to -1.
            progress = Math.max(-1f, Math.min(1f, -dy / (container.getHeight() / 3f)));
            if (target != null) target.setTranslationY(dy);
            listener.onSwipeProgress(progress);
            return true;
        }
        // Other actions, such as extra pointers going down, fall through unhandled.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) return false;
        // Velocity in pixels per second; negative means upward.
        velocityTracker.computeCurrentVelocity(1000);
        float velocity = velocityTracker.getYVelocity();
        velocityTracker.recycle();
        velocityTracker = null;
        boolean fling = Math.abs(velocity) >= motion.getThreshold();
        // A fling decides by its direction alone; otherwise the sign of progress does, and zero
        // progress counts as reject.
        boolean accept = fling ? velocity < 0 : progress > 0;
        listener.onSwipeReleased(accept);
        // A decision needs a lift with either a fling or full progress; a cancel reports a release
        // but never decides.
        settle(action == MotionEvent.ACTION_UP && (fling || Math.abs(progress) >= 1f), accept, velocity);
        return true;
    }

    private void settle(boolean decided, boolean accept, float velocity) {
        if (target == null) {
            finish(decided, accept);
            return;
        }
        // A decision slides the target a full container height up for accept or down for reject;
        // otherwise it returns to its place.
        float end = decided ? (accept ? -container.getHeight() : container.getHeight()) : 0f;
        animator = ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, end);
        motion.applyTiming(animator, target.getTranslationY(), end, velocity);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The decision and end are reported only after the slide finishes.
                finish(decided, accept);
            }
        });
        animator.start();
    }

    private void finish(boolean decided, boolean accept) {
        // The decision is always reported before the end, so onSwipeEnd sees its outcome already
        // applied.
        if (decided) listener.onSwipeDecision(accept);
        listener.onSwipeEnd();
    }
}
