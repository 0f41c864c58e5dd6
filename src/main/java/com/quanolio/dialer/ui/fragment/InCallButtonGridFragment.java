/*
 * Builds the in-call button grid and forwards each button press to the CallButtonListener returned
 * by getListener(). onViewCreated wires hold and mute as checkable toggles and turns transfer and
 * add-call into plain click buttons. It then caches the shared SimUtils instance, sets bound and
 * registers with CallManager. CallManager then drives onCallUpdated: while a call is dialing and
 * it is the only call, the transfer button becomes a SIM-change button and simChangePending
 * records that; once the call turns active, the transfer button is restored. ButtonStateHelper
 * switches a grid root view between the add and swap layouts.
 */
package com.quanolio.dialer.ui.fragment;

import android.os.Bundle;
import android.telecom.Call;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.calls.CallManager;
import app.calls.WebSocketCall;
import app.databinding.IncallButtonGridBinding;
import app.dialer.SimUtils;
import fragment.BaseInCallFragment;

import com.quanolio.dialer.R;
import com.quanolio.dialer.ui.widgets.CheckableLabeledButton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public final class InCallButtonGridFragment extends BaseInCallFragment implements WebSocketCall.CallListener {

    /**
     * Set while the transfer button shows the SIM-change action; the next active-state update
     * restores the button and clears this flag.
     */
    private boolean simChangePending;
    /**
     * True from just before registering with CallManager in onViewCreated until onDestroyView;
     * onCallUpdated returns at once while it is false, so it never reaches a null binding.
     */
    private boolean bound;

    /**
     * Each callback receives the pressed button, so the receiver can read or change its checked
     * state, icon or label.
     */
    public interface CallButtonListener {
        // Callbacks for clicks on the respective buttons.
        void onSpeakerToggle(CheckableLabeledButton speaker);

        void onMuteToggle(CheckableLabeledButton mute);

        void onHoldToggle(CheckableLabeledButton hold);

        void onKeypadRequested(CheckableLabeledButton keypad);

        void onSwapRequested(CheckableLabeledButton swap);

        void onAddCallRequested(CheckableLabeledButton addCall);

        void onTransferRequested(CheckableLabeledButton transfer);

        void onSimChangeRequested(CheckableLabeledButton simChange);
    }

    /**
     * Stateless helper reached through the Companion field, and its private constructor makes that
     * the only instance. Both methods return silently for a null view, and they hide buttons with
     * INVISIBLE so the hidden button keeps its space in the grid.
     */
    public static final class ButtonStateHelper {

        private ButtonStateHelper() {
        }

        /**
         * Helper method to apply changes to the call button for the "Add" state.
         */
        public void showAddLayout(@Nullable View v) {
            if (v == null) {
                return;
            }
            CheckableLabeledButton addCall = v.findViewById(R.id.button_add_call);
            addCall.setIconDrawable(R.drawable.ic_add_24dp);
            addCall.setLabelText(R.string.add);

            v.findViewById(R.id.button_hold).setVisibility(View.VISIBLE);
            v.findViewById(R.id.button_transfer).setVisibility(View.INVISIBLE);
        }

        /**
         * Helper method to apply changes to the call button for the "Swap" state.
         */
        public void showSwapLayout(@Nullable View v) {
            if (v == null) {
                return;
            }
            CheckableLabeledButton addCall = v.findViewById(R.id.button_add_call);
            addCall.setIconDrawable(R.drawable.ic_swap_calls_black_24dp);
            addCall.setLabelText(R.string.swap);

            v.findViewById(R.id.button_hold).setVisibility(View.INVISIBLE);
            v.findViewById(R.id.button_transfer).setVisibility(View.VISIBLE);
        }
    }

    public static final @NotNull ButtonStateHelper Companion = new ButtonStateHelper();

    /**
     * Null before onCreateView and after onDestroyView; always read through getBinding, which
     * throws in those windows.
     */
    private IncallButtonGridBinding binding;

    /**
     * Static, so one SimUtils reference is shared by every instance of this fragment; it is
     * assigned in onViewCreated before registration lets onCallUpdated read it.
     */
    private static SimUtils simManager;

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned root to the
        // container itself.
        binding = IncallButtonGridBinding.inflate(inflater, container, false);
        return getBinding().getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding and clearing bound together makes later onCallUpdated calls return
        // early instead of failing in getBinding.
        binding = null;
        bound = false;
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        // Wire up the button click listeners.
        getBinding().buttonTransfer.toggleClickable();
        // toggleClickable flips the default toggle-on-click behaviour, so transfer and add-call
        // act as plain buttons whose checked state is not changed by a press.
        getBinding().buttonAddCall.toggleClickable();

        // The button calls this listener before it stores its new state, so the icon is picked
        // from the checked argument rather than isChecked(): checked shows the play icon,
        // unchecked the pause icon.
        getBinding().buttonHold.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                button.setIconDrawable(R.drawable.ic_play_arrow_black_24dp);

            } else {
                button.setIconDrawable(R.drawable.ic_pause_black_24dp);
            }

            getListener().onHoldToggle(getBinding().buttonHold);
        });

        // Same flow for mute: checked shows the mic icon, unchecked the mic-off icon, then the
        // owner is told.
        getBinding().buttonMute.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                button.setIconDrawable(R.drawable.ic_mic_black_24dp);

            } else {
                button.setIconDrawable(R.drawable.ic_mic_off_black_24dp);
            }

            getListener().onMuteToggle(getBinding().buttonMute);
        });

        // The static handlers take the fragment as an argument and look up the binding and
        // listener when the click happens, not when the listener is wired.
        getBinding().buttonTransfer.setOnClickListener(view1 -> onTransferClicked(this, view1));

        getBinding().buttonSpeaker.setOnClickListener(view1 -> onSpeakerClicked(this, view1));

        getBinding().buttonAddCall.setOnClickListener(view1 -> onAddCallClicked(this, view1));

        getBinding().buttonKeypad.setOnClickListener(view1 -> onKeypadClicked(this, view1));


        simManager = SimUtils.Companion.getInstance(requireContext());
        // Set before registering, so onCallUpdated never runs with a missing binding or SIM
        // manager and the replayed calls lay out the buttons.
        bound = true;
        CallManager.Companion.getInstance(requireContext()).addListener(this);

        // The base class's onViewCreated runs only after every listener and the CallManager
        // registration are in place.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCallUpdated(@NotNull WebSocketCall call) {
        if (!bound) {
            return;
        }

        // Only dialing and active states change the layout; others leave the transfer button as
        // it is.
        switch (call.getTelecomCall().getState()) {

            // Boolean.TRUE.equals treats a null answer from isSimChangeAllowed as not allowed, so
            // the SIM change is offered only when it is allowed and there is a single call. Arrow
            // cases do not fall through, so this branch never runs the active one.
            case Call.STATE_DIALING -> {
                // Offer a SIM change in place of the transfer button.
                if (Boolean.TRUE.equals(Objects.requireNonNull(simManager).isSimChangeAllowed()) && !canSwapCalls()) {
                    simChangePending = true;

                    // Only the click listener, icon, label and visibility change; the view stays
                    // the same, so the restore in the active branch must reset all four.
                    getBinding().buttonTransfer.setOnClickListener(view -> onSimChangeClicked(this, view));
                    getBinding().buttonTransfer.setIconDrawable(R.drawable.ic_sim_card_black_24dp);
                    getBinding().buttonTransfer.setLabelText(R.string.change_sim);
                    getBinding().buttonTransfer.setVisibility(View.VISIBLE);
                }
            }

            case Call.STATE_ACTIVE -> {
                // Restore the transfer button after a SIM change was offered.
                if (simChangePending) {
                    getBinding().buttonTransfer.setOnClickListener(view -> onTransferButtonClicked(this, view));
                    getBinding().buttonTransfer.setIconDrawable(R.drawable.ic_call_split_black_24dp);
                    getBinding().buttonTransfer.setLabelText(R.string.transfer);
                    // After the restore, transfer is visible only when several calls exist, the
                    // same as in the swap layout; with one call it stays INVISIBLE.
                    getBinding().buttonTransfer.setVisibility(canSwapCalls()
                            ? View.VISIBLE
                            : View.INVISIBLE);

                    // Clearing the flag makes later active-state updates leave the button
                    // untouched.
                    simChangePending = false;
                }
            }
        }
    }

    /**
     * Disconnects and call starts leave the grid unchanged.
     */
    @Override
    public void onDisconnected(@NotNull WebSocketCall call) {
    }

    @Override
    public void onCallStarted(@NotNull WebSocketCall call, @NotNull String direction) {
    }

    private static void onKeypadClicked(InCallButtonGridFragment fragment, View view) {
        fragment.getListener().onKeypadRequested(fragment.getBinding().buttonKeypad);
    }

    // Swaps calls when several are active, otherwise asks to add a call.
    private static void onAddCallClicked(InCallButtonGridFragment fragment, View view1) {
        if (fragment.canSwapCalls()) {
            fragment.getListener().onSwapRequested(fragment.getBinding().buttonAddCall);

        } else {
            fragment.getListener().onAddCallRequested(fragment.getBinding().buttonAddCall);
        }
    }

    private static void onSpeakerClicked(InCallButtonGridFragment fragment, View view) {
        fragment.getListener().onSpeakerToggle(fragment.getBinding().buttonSpeaker);
    }

    private static void onTransferClicked(InCallButtonGridFragment fragment, View view) {
        fragment.getListener().onTransferRequested(fragment.getBinding().buttonTransfer);
    }

    /**
     * Reports the transfer button, because that view is the one showing the SIM-change action.
     */
    private static void onSimChangeClicked(InCallButtonGridFragment fragment, View view) {
        fragment.getListener().onSimChangeRequested(fragment.getBinding().buttonTransfer);
    }

    /**
     * Installed when the transfer button is restored after a SIM change; sends the same
     * onTransferRequested call as onTransferClicked.
     */
    private static void onTransferButtonClicked(InCallButtonGridFragment fragment, View view) {
        fragment.getListener().onTransferRequested(fragment.getBinding().buttonTransfer);
    }

    /**
     * Throws NullPointerException when called outside the view lifecycle instead of returning
     * null.
     */
    private IncallButtonGridBinding getBinding() {
        return Objects.requireNonNull(binding);
    }

    private boolean canSwapCalls() {
        // Throws if CallManager has no instance yet. A true result makes the add button request a
        // swap instead of a new call.
        return Objects.requireNonNull(CallManager.Companion.requireInstance()).hasMultipleCalls();
    }
}
