/*
 * Offers answer and reject buttons for an incoming call; each logs the choice and calls answer or
 * reject on the listener from BaseAnswerMethod. When touch exploration is on, it also builds a
 * SwipeAnswerController over the root view. That controller's swipe decision routes to the same
 * two actions, and swiping is switched off right after creation. onDestroyView drops the binding
 * and releases the controller.
 */
package com.quanolio.dialer.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import databinding.TwoButtonAnswerBinding;
import app.dialer.AccessibilityUtils;
import dialer.SwipeAnswerController;
import fragment.BaseAnswerMethod;
import logging.AppLog;

public class TwoButtonAnswerMethod extends BaseAnswerMethod {

    private TwoButtonAnswerBinding binding;

    /**
     * Created only while touch exploration is on and null otherwise, which is why onDestroyView
     * checks it before releasing.
     */
    private SwipeAnswerController swipeController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent container; the fragment system attaches the returned root.
        binding = TwoButtonAnswerBinding.inflate(inflater);
        ViewGroup root = binding.getRoot();

        binding.answerButton.setOnClickListener(this::onAnswerClick);
        binding.rejectButton.setOnClickListener(this::onRejectClick);

        if (AccessibilityUtils.isTouchExplorationOn(requireContext())) {
            swipeController = SwipeAnswerController.create(root, new SwipeAnswerController.Listener() {
                @Override
                public boolean onSwipeTouch(MotionEvent event) {
                    return false;
                }

                @Override
                public void onSwipeStart() {
                }

                @Override
                public void onSwipeProgress(float progress) {
                }

                @Override
                public void onSwipeDecision(boolean acceptDecision) {
                    if (acceptDecision) {
                        answerCall();

                    } else {
                        rejectCall();
                    }
                }

                @Override
                public void onSwipeReleased(boolean acceptRequest) {
                }

                @Override
                public void onSwipeEnd() {
                }
            }, null);

            swipeController.setSwipeEnabled(false);
        }

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;

        // Releasing and nulling the controller means a recreated view builds a fresh one in
        // onCreateView.
        if (swipeController != null) {
            swipeController.release();
            swipeController = null;
        }
    }

    private void onAnswerClick(View view) {
        answerCall();
    }

    private void onRejectClick(View view) {
        rejectCall();
    }

    private void answerCall() {
        AppLog.info("Call answered");

        getListener().answer();
    }

    private void rejectCall() {
        AppLog.info("Call rejected");

        getListener().reject();
    }
}
