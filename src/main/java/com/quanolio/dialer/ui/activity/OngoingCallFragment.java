/*
 * Shows the in-call screen for the calls held by CallManager: caller names, a second-call label,
 * the SIM in use, a running call clock and a hidden dialpad sheet. It listens to CallManager for
 * call start, update and disconnect events, to the in-call button grid and to the dialpad, and
 * call start and update events redraw the labels through updateCallInfo from CallManager's
 * current, held and pending calls. Mute and audio routing go through the InCallService instance
 * from CallService, while hold, swap, hang-up and DTMF act on the call objects directly.
 * onViewCreated sets isViewCreated and starts the clock before any labels are drawn.
 */
package com.quanolio.dialer.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.InCallService;
import android.telecom.PhoneAccountHandle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.quanolio.dialer.R;
import com.quanolio.dialer.service.CallService;
import com.quanolio.dialer.ui.fragment.InCallButtonGridFragment;
import com.quanolio.dialer.ui.widgets.CheckableLabeledButton;

import app.calls.CallManager;
import app.calls.WebSocketCall;
import app.crm.CrmClient;
import app.databinding.FragmentOngoingCallBinding;
import app.databinding.OngoingCallLayoutBinding;
import dialer.DialerFragment;
import logging.AppLog;
import data.ContactData;
import app.dialer.CallUtils;
import app.dialer.ContactTextUtils;
import app.dialer.ContactUtils;
import utils.Stopwatch;
import app.dialer.SimUtils;
import vehicle.DeviceModel;

import java.util.List;

/**
 * Also serves as a CallManager call listener, as the DialerFragment listener whose onKeyDown plays
 * DTMF, and as the InCallButtonGridFragment button target; each button callback delegates to a
 * public method below.
 */
@SuppressLint("ClickableViewAccessibility")
public class OngoingCallFragment extends Fragment implements InCallButtonGridFragment.CallButtonListener, DialerFragment.Listener, WebSocketCall.CallListener {
    /**
     * Both bindings are null between onDestroyView and the next onCreateView; viewBinding is the
     * nested layout inside rootBinding.
     */
    private FragmentOngoingCallBinding rootBinding;
    private OngoingCallLayoutBinding viewBinding;
    /**
     * Guards updateCallInfo, which call callbacks may reach before the view exists or after it is
     * gone.
     */
    private boolean isViewCreated = false;
    private CallManager callManager;
    private SimUtils simManager;
    /**
     * Points at the most recently constructed instance; the constructor overwrites it and nothing
     * here clears it.
     */
    protected static OngoingCallFragment currentInstance = null;
    AudioManager audioManager;
    BottomSheetBehavior bottomSheetBehavior;
    /**
     * Elapsed-time source for the stopwatch text; message 1 starts it and message 0 stops it.
     */
    Stopwatch callTimer = new Stopwatch();
    /**
     * May be null when CallService has no instance; mute and audio routing return early in that
     * case.
     */
    InCallService inCallService;

    Handler timerHandler = new CallTimerHandler();

    /**
     * Message 1 starts the stopwatch and kicks off message 2, message 2 redraws and reposts itself
     * every 100 ms, and message 0 first removes any pending message 2 so the redraw loop ends
     * before the clock stops.
     */
    class CallTimerHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 0:
                    timerHandler.removeMessages(2);
                    callTimer.stop();
                    updateTimer();
                    break;
                case 1:
                    callTimer.start();
                    timerHandler.sendEmptyMessage(2);
                    break;
                case 2:
                    updateTimer();
                    timerHandler.sendEmptyMessageDelayed(2, 100);
                    break;
            }
        }
    }

    public OngoingCallFragment() {
        currentInstance = this;
    }

    /**
     * Rebuilds three labels from CallManager: the main caller, the secondary call and the SIM
     * line. Names come first from the device contacts, falling back to the formatted number, and
     * then a CRM lookup runs on the normalized number.
     */
    private void updateCallInfo() {
        if(isViewCreated) {
            WebSocketCall activeCall = callManager.getCurrentCall();
            if (activeCall != null) {
                ContactData contact =
                        ContactUtils.lookupContact(getContext(), activeCall.getNumber());
                if (contact != null) {
                    viewBinding.callerText.setText(contact.getName());
                } else {
                    viewBinding.callerText.setText(activeCall.getFormattedNumber());
                }
                // A null normalized number skips the CRM lookup, leaving the local name or
                // formatted number shown.
                final String phoneNumber = ContactTextUtils.normalize(activeCall.getNumber());
                if(phoneNumber != null){
                    // The caller label is handed to the lookup only when no local contact matched;
                    // with a local name, null goes in its place.
                    IncomingCallFragment.ContactInfoLoader.lookupNumberContact(
                            CrmClient.Companion.getInstance(),
                            phoneNumber,
                            contact != null ? null : viewBinding.callerText,
                            null,
                            null
                            );
                }

            }
            if (callManager.hasMultipleCalls()) {
                /** show a separate widget for the secondary call */
                viewBinding.secondaryCallInfoText.setVisibility(View.VISIBLE);
                viewBinding.secondaryCallText.setVisibility(View.VISIBLE);
                WebSocketCall heldCall = callManager.getHeldCall();
                final WebSocketCall pendingCall = callManager.getPendingCall();
                // The held call takes precedence over a dialing or ringing one for the second label.
                if(heldCall != null) {
                    final ContactData contact = ContactUtils.lookupContact(getContext(), heldCall.getNumber());
                    if (contact != null) {
                        viewBinding.secondaryCallText.setText(contact.getName());
                    } else {
                        viewBinding.secondaryCallText.setText(heldCall.getFormattedNumber());
                    }
                    final String holdPhone = ContactTextUtils.normalize(heldCall.getNumber());
                    if(holdPhone != null) {
                        // Same rule as the main label: the secondary label is passed only when the
                        // device contacts had no match.
                        IncomingCallFragment.ContactInfoLoader.lookupNumberContact(CrmClient.Companion.getInstance(), holdPhone,
                                contact == null ? viewBinding.secondaryCallText : null, null, null);
                    }
                } else if(pendingCall != null){
                    final ContactData contact = ContactUtils.lookupContact(getContext(), pendingCall.getNumber());
                    if (contact != null) {
                        viewBinding.secondaryCallText.setText(contact.getName());
                    } else {
                        viewBinding.secondaryCallText.setText(pendingCall.getFormattedNumber());
                    }
                    final String pendingPhone = ContactTextUtils.normalize(pendingCall.getNumber());
                    if(pendingPhone != null) {
                        IncomingCallFragment.ContactInfoLoader.lookupNumberContact(CrmClient.Companion.getInstance(), pendingPhone,
                                contact == null ? viewBinding.secondaryCallText : null, null, null);
                    }

                }
            } else {
                // With a single call both secondary widgets are hidden rather than cleared, so
                // their old text stays until they are shown again.
                viewBinding.secondaryCallInfoText.setVisibility(View.GONE);
                viewBinding.secondaryCallText.setVisibility(View.GONE);
            }
            // On a multi-SIM device the SIM line reads "SIM: " plus the active call's account
            // label, and with no active call it is left as it was; on a single-SIM device it is
            // hidden.
            if (simManager.isMultiSim()) {
                if (activeCall != null) {
                    viewBinding.simText.setVisibility(View.VISIBLE);
                    viewBinding.simText.setText(
                            String.format("SIM: %s",
                                    simManager.getAccountLabel(
                                            activeCall.getTelecomCall().getDetails().getAccountHandle()
                                    )
                            )
                    );
                }
            } else {
                viewBinding.simText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the system picker for a contact phone number; request code 2 is the one
     * onActivityResult checks for.
     */
    private void startContactPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                Uri.parse("content://contacts"));
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, 2);
    }

    /**
     * Earpiece unchecks the button, speaker checks it, Bluetooth swaps only the icon and keeps the
     * checked state, and any other route leaves the button untouched.
     */
    private void updateAudioRouteButton(CheckableLabeledButton button, int newRoute) {
        switch (newRoute) {
            case CallAudioState.ROUTE_EARPIECE:
                button.setIconDrawable(R.drawable.ic_volume_up_black_24dp);
                button.setChecked(false);
                break;
            case CallAudioState.ROUTE_BLUETOOTH:
                button.setIconDrawable(R.drawable.ic_bluetooth);
                break;
            case CallAudioState.ROUTE_SPEAKER:
                button.setIconDrawable(R.drawable.ic_volume_up_black_24dp);
                button.setChecked(true);
                break;
        }
    }


    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Only an OK result for request code 2 is handled; a cancelled pick or another code does
        // nothing.
        if (reqCode == 2 && resultCode == Activity.RESULT_OK) {
            Uri dataUri = data.getData();
            String[] projection = { ContactsContract.CommonDataKinds.Phone.NUMBER };
            // Reads the NUMBER column of the first row of the picked phone entry and dials it with
            // no phone account given.
            Cursor cursor = requireActivity().getContentResolver().query(dataUri,
                    projection, null, null, null);
            cursor.moveToFirst();
            int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            String number = cursor.getString(column);
            cursor.close();
            AppLog.info("User started new call");
            CallUtils.placeCall(requireContext(), number, null);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug("OngoingCallFragment created. savedInstanceState: %s",
                savedInstanceState != null ? savedInstanceState.toString() : "null");

        // ContactTextUtils is initialized before the managers are fetched and before
        // updateCallInfo normalizes any number.
        ContactTextUtils.initialize(requireContext());

        callManager = CallManager.Companion.getInstance(requireContext());
        audioManager = getContext().getSystemService(AudioManager.class);
        simManager = SimUtils.Companion.getInstance(getContext());
        // Registered here and removed in onDestroyView along with the bindings.
        callManager.addListener(this);
        this.inCallService = CallService.Companion.getInstance();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager attaches the returned
        // root.
        rootBinding = FragmentOngoingCallBinding.inflate(inflater, container, false);
        viewBinding = rootBinding.ongoingCallLayout;
        return rootBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // isViewCreated is cleared together with the bindings so that later callbacks skip
        // updateCallInfo; the clock's redraw loop ends with the view, and onViewCreated starts it again.
        timerHandler.removeMessages(2);
        rootBinding = null;
        viewBinding = null;
        isViewCreated = false;
        callManager.removeListener(this);
    }

    /**
     * A newly started call can make this a two-call session, in which case the button grid
     * switches to its swap layout.
     */
    @Override
    public void onCallStarted(WebSocketCall call, String message) {
        updateCallInfo();
        if (callManager.hasMultipleCalls()) {
            InCallButtonGridFragment.Companion.showSwapLayout(getView());
        }
    }

    @Override
    public void onResume() {
        // Labels are refreshed on every resume, since call state may have changed while the screen
        // was not visible.
        updateCallInfo();
        if (callManager.hasMultipleCalls()) {
            InCallButtonGridFragment.Companion.showSwapLayout(getView());
        }
        super.onResume();
    }

    /**
     * Dialpad key presses are played as DTMF tones on the current call using the key's Unicode
     * character; with no current call they are dropped.
     */
    @Override
    public void onKeyDown(int keyCode, KeyEvent event) {
        WebSocketCall activeCall = callManager.getCurrentCall();
        if (activeCall != null) {
            activeCall.playDtmf((char) event.getUnicodeChar());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The dialpad child starts with its keypad hidden; it sits in the bottom sheet that
        // toggleBottomSheet opens.
        Bundle arguments = new Bundle();
        arguments.putBoolean(DialerFragment.ARG_DIALPAD_VISIBLE, false);

        DialerFragment dialerFragment = new DialerFragment();
        dialerFragment.setArguments(arguments);

        // commitAllowingStateLoss lets the child be added even if the parent's state has already
        // been saved.
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.dialer_fragment, dialerFragment)
                .commitAllowingStateLoss();

        dialerFragment.setListener(this);

        //Get bottom sheet for dialer
        bottomSheetBehavior = BottomSheetBehavior.from(view.findViewById(R.id.dialer_fragment));
        // The sheet starts hidden, so the keypad stays out of sight until the keypad button asks
        // for it.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        viewBinding.secondaryCallText.setOnClickListener(this::onSwapClicked);
        viewBinding.endCallButton.setOnClickListener(this::onHangupClicked);

        // The clock starts with the view, and isViewCreated must be true before updateCallInfo, or
        // that call would return without drawing.
        timerHandler.sendEmptyMessage(1);
        isViewCreated = true;
        updateCallInfo();

        // The speaker button is looked up through the activity's view hierarchy rather than this
        // fragment's layout. Its icon is synced to the current route, and its label switches to
        // the audio text when Bluetooth is active.
        CheckableLabeledButton audioButton = requireActivity().findViewById(R.id.button_speaker);
        if(inCallService!= null && inCallService.getCallAudioState() != null){
            updateAudioRouteButton(audioButton, inCallService.getCallAudioState().getRoute());

            if(inCallService.getCallAudioState().getRoute() == CallAudioState.ROUTE_BLUETOOTH)
                audioButton.setLabelText(R.string.audio);
        }

        if (callManager.hasMultipleCalls()) {
            InCallButtonGridFragment.Companion.showSwapLayout(getView());
        }

    }

    /**
     * With a single call, the user is sent back to MainActivity and CallActivity is marked as not
     * in the foreground before the call ends; with two calls the screen stays for the remaining
     * one.
     */
    public void hangUp() {
        if (!callManager.hasMultipleCalls()) {
            CallActivity.Companion.setInForeground(false);
            startActivity(new Intent(getContext(), MainActivity.class));
        }
        WebSocketCall activeCall = callManager.getCurrentCall();
        if (activeCall != null) {
            // A call that is still ringing is rejected; a call in any other state is disconnected.
            if (activeCall.getTelecomCall().getState() == Call.STATE_RINGING) {
                activeCall.reject(false, "");
            } else {
                activeCall.disconnect();
            }
            if(!callManager.hasMultipleCalls())updateCallInfo();
        }
    }

    private void onHangupClicked(View view) {
        hangUp();
    }

    /**
     * The view's activated state is flipped first, whether or not a current call exists to put on
     * hold.
     */
    public void onHoldClicked(View view) {
        ContactTextUtils.toggleActivated(view);
        if(callManager.getCurrentCall() != null) {
            callManager.getCurrentCall().toggleHold();
        }
    }

    /**
     * Collapsed or hidden opens the sheet fully; expanded or any moving state hides it.
     */
    public void toggleBottomSheet() {
        if(bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED || bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }else{
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * The mute state is read back from the view after its activated flag is toggled, so an
     * inactive button turning active means muted.
     */
    public void onMuteClicked(View view) {
        if(inCallService == null) return;
        ContactTextUtils.toggleActivated(view);
        inCallService.setMuted(view.isActivated());
    }

    private void onSwapClicked(View view) {
        swapCalls();

    }

    /**
     * Needs both an active and a secondary call; otherwise it only refreshes the labels. When
     * DeviceModel does not report a known model, the secondary call is toggled a second time.
     */
    public void swapCalls(){
        // Uses getActiveCall rather than getCurrentCall; the active call is put on hold before the
        // held one is toggled.
        WebSocketCall activeCall = callManager.getActiveCall();
        WebSocketCall holdCall = callManager.getHeldCall();
        if (activeCall != null && holdCall != null) {
            activeCall.toggleHold();
            holdCall.toggleHold();
            if(!DeviceModel.isKnownModel())
                holdCall.toggleHold();
        }
        updateCallInfo();

    }

    /**
     * Route 0 is not a CallAudioState route constant and stands for the speaker button. Example:
     * with A2DP off and the earpiece in use, route 0 becomes ROUTE_SPEAKER, the label reads
     * speaker, speakerphone is turned on, and the button is checked with the speaker icon.
     */
    public void onAudioRouteClicked(View view, int route) {
        if(inCallService== null) return;
        CheckableLabeledButton audioButton = view.findViewById(R.id.button_speaker);
        //if bluetooth is on show menu to remember speaker
        int toChangeRoute = route;
        // With A2DP on, a context menu chooses the route and the passed route is used unchanged.
        // Otherwise route 0 (the speaker button), when the current audio state is known, flips the
        // route between earpiece and speaker.
        if (audioManager.isBluetoothA2dpOn() && route == 0
                && audioManager.isBluetoothA2dpOn()) {
            // The button is registered just before the menu opens, so the activity's context menu
            // is shown for this button.
            requireActivity().registerForContextMenu(audioButton);
            /*Show the context menu*/
            requireActivity().openContextMenu(audioButton);

            /*Flip the button back so when the context menu closes the button has the right value*/
            audioButton.setChecked(false);
        } else {
            if (route == 0 && inCallService.getCallAudioState() != null) {
                if (inCallService.getCallAudioState().getRoute() ==  CallAudioState.ROUTE_EARPIECE) {
                    toChangeRoute =  CallAudioState.ROUTE_SPEAKER;
                } else {
                    toChangeRoute =  CallAudioState.ROUTE_EARPIECE;
                }
            }
        }
        // Bluetooth only changes the label. Earpiece and speaker also set AudioManager's
        // speakerphone flag to match, and the label names audio instead of speaker while A2DP is
        // on.
        if(toChangeRoute ==  CallAudioState.ROUTE_BLUETOOTH){
            audioButton.setLabelText(R.string.bluetooth);

        }else if(toChangeRoute ==  CallAudioState.ROUTE_EARPIECE || toChangeRoute ==  CallAudioState.ROUTE_SPEAKER) {
            audioButton.setLabelText(audioManager.isBluetoothA2dpOn()? R.string.audio : R.string.speaker);
            audioManager.setSpeakerphoneOn(toChangeRoute ==  CallAudioState.ROUTE_SPEAKER);
        }
        // The route is applied through the InCallService, and then the button is redrawn for the
        // same value.
        inCallService.setAudioRoute(toChangeRoute);
        updateAudioRouteButton(audioButton,  toChangeRoute);
    }

    @Override
    public void onCallUpdated(WebSocketCall call) {
        updateCallInfo();
    }

    /**
     * When the call that ended leaves only a held call, that call is taken off hold so it becomes
     * the active one.
     */
    @Override
    public void onDisconnected(WebSocketCall call) {
        WebSocketCall heldCall = callManager.getHeldCall();
        WebSocketCall activeCall = callManager.getActiveCall();
        if(activeCall == null && heldCall != null){
            heldCall.toggleHold();
        }
        // Back to one call: the labels are redrawn and the grid returns to its add-call layout.
        if (!callManager.hasMultipleCalls()) {
            updateCallInfo();
            InCallButtonGridFragment.Companion.showAddLayout(getView());
        }
        if (CallManager.getCalls().isEmpty()) {
            // Once no call is left, message 0 stops the clock and shows the final time.
            timerHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onSpeakerToggle(CheckableLabeledButton button) {
        // The speaker button passes route 0, which onAudioRouteClicked turns into a flip between
        // earpiece and speaker.
        onAudioRouteClicked(getView(), 0);
    }

    @Override
    public void onHoldToggle(CheckableLabeledButton button) {
        onHoldClicked(button);
    }

    @Override
    public void onSwapRequested(CheckableLabeledButton button) {
        swapCalls();
    }

    @Override
    public void onKeypadRequested(CheckableLabeledButton button) {
        toggleBottomSheet();
    }

    @Override
    public void onMuteToggle(CheckableLabeledButton button) {
        onMuteClicked(button);
    }

    @Override
    public void onTransferRequested(CheckableLabeledButton button) {
        AppLog.info("User started transfer");
        // Places a new call to a fixed number string with no phone account given.
        CallUtils.placeCall(getContext(), "4", null);
    }

    @Override
    public void onAddCallRequested(CheckableLabeledButton button) {
        onAddCallClicked();
    }

    /**
     * Adding a call goes through the contact picker; the call is placed when onActivityResult
     * receives the pick.
     */
    public void onAddCallClicked() {
        startContactPicker();
    }

    /**
     * Guards against timer messages that arrive after onDestroyView; message 0 is not removed
     * there and can still run with no view.
     */
    private void updateTimer() {
        if(viewBinding != null)
        viewBinding.stopwatchText.setText(callTimer.getElapsedTime());
    }

    /**
     * Ends the current call and redials the same number on another SIM. The number and account
     * handle are read before hangUp, since hangUp ends the call they come from.
     */
    @Override
    public void onSimChangeRequested(CheckableLabeledButton button) {

        final WebSocketCall activeCall = callManager.getCurrentCall();
        if (activeCall != null) {
            final String dialed = activeCall.getNumber();
            final PhoneAccountHandle activeHandle = activeCall.getTelecomCall()
                    .getDetails().getAccountHandle();

            hangUp();
            try {
                AppLog.warn("Start thread sleep before SIM switch");
                // Blocks the calling thread for one second between the hang-up and the redial.
                Thread.sleep(1000);
                AppLog.warn("Ended thread sleep before SIM switch");
                // Redial the number on the first SIM account other than the current one
                List<PhoneAccountHandle> simAccounts = simManager.getPhoneAccounts();
                // The first account whose id differs from the ended call's is used; with two SIMs
                // that is the other one, and if every id matches nothing is dialed.
                for (PhoneAccountHandle account : simAccounts) {
                    if(!account.getId()
                            .equals(activeHandle.getId())) {
                        CallUtils.placeCall(
                                getActivity().getApplicationContext(),
                                dialed, account
                        );
                        return;
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt during the wait is rethrown unchecked, so no redial happens.
                throw new RuntimeException(e);
            }
        }
    }
}
