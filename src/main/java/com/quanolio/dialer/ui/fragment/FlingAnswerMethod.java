/*
 * Builds a swipe answer control over its layout: a SwipeAnswerController moves the icon, the hint
 * fades with the swipe progress, and a decision goes to the parent's ActionListener as answer or
 * reject. The controller is released when the view is destroyed.
 */
package com.quanolio.dialer.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quanolio.dialer.R;

import dialer.SwipeAnswerController;
import fragment.BaseAnswerMethod;

/**
 * Lock-screen answer method: swipe the phone icon up to answer or down to decline.
 */
public class FlingAnswerMethod extends BaseAnswerMethod {

    private SwipeAnswerController swipeController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fling_answer_method, container, false);
        View hint = root.findViewById(R.id.fling_hint);
        swipeController = SwipeAnswerController.create(root, new SwipeAnswerController.Listener() {
            @Override
            public boolean onSwipeTouch(MotionEvent event) {
                // Returning false leaves every touch to the controller's own swipe handling.
                return false;
            }

            @Override
            public void onSwipeStart() {
            }

            // The absolute value fades the hint the same way in both directions, so progress 0.5
            // or -0.5 both give alpha 0.5.
            @Override
            public void onSwipeProgress(float progress) {
                // The hint fades as the icon moves away.
                hint.setAlpha(1f - Math.abs(progress));
            }

            @Override
            public void onSwipeDecision(boolean accept) {
                if (accept) {
                    getListener().answer();
                } else {
                    getListener().reject();
                }
            }

            @Override
            public void onSwipeReleased(boolean accept) {
            }

            @Override
            public void onSwipeEnd() {
                // Restores the hint after every gesture, whether or not it ended in a decision.
                hint.setAlpha(1f);
            }
        }, root.findViewById(R.id.fling_icon));
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the touch listener and cancels any running slide, so no callback reaches a
        // fragment whose view is gone.
        swipeController.release();
        swipeController = null;
    }
}
