/*
 * Shows the choices for a waiting incoming call while another call is active: decline it, end the
 * active call and accept, or hold the active call and accept. Each button forwards straight to the
 * matching method on the listener from BaseAnswerMethod. The binding exists only between
 * onCreateView and onDestroyView.
 */
package com.quanolio.dialer.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.databinding.MultipleCallAnswerMethodBinding;
import fragment.BaseAnswerMethod;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public final class MultipleCallAnswerMethod extends BaseAnswerMethod {

    private MultipleCallAnswerMethodBinding binding;

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        binding = MultipleCallAnswerMethodBinding.inflate(inflater, container, false);
        return getBinding().getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        // Click listeners are attached before the base onViewCreated runs; the method references
        // are bound to this fragment instance.
        getBinding().declineButton.setOnClickListener(this::onDeclineClicked);
        getBinding().endAndAcceptButton.setOnClickListener(this::onEndAndAcceptClicked);
        getBinding().holdAndAcceptButton.setOnClickListener(this::onHoldAndAcceptClicked);

        super.onViewCreated(view, savedInstanceState);
    }

    private void onDeclineClicked(View v) {
        getListener().declineWaitingCall();
    }

    private void onHoldAndAcceptClicked(View v) {
        getListener().holdActiveAndAccept();
    }

    private void onEndAndAcceptClicked(View v) {
        getListener().endActiveAndAccept();
    }

    /**
     * Throws NullPointerException if used before the view exists or after onDestroyView.
     */
    private MultipleCallAnswerMethodBinding getBinding() {
        return Objects.requireNonNull(binding);
    }
}
