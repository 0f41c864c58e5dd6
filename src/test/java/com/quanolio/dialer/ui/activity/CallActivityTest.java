/*
 * Runs call scenarios end to end. TelecomFake feeds calls into CallService, and CallManager asks
 * for CallActivity. Each test builds that activity from the started intent and drives its
 * fragments by clicks. It then checks the requests Telecom received, the resulting call states and
 * which fragment fills the call container. setUp grants phone permissions, creates a fresh
 * TelecomFake and registers two known callers in App so their names show on screen; tearDown
 * clears them. The helpers register SIMs, find the current screen and its child fragments, and
 * click then drain the looper so posted answers land before the asserts.
 */
package com.quanolio.dialer.ui.activity;

import static com.quanolio.dialer.service.TelecomFake.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.calls.CallManager;
import app.loader.FakeProviders;
import app.vehicle.VehicleInfo;


import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.quanolio.dialer.App;
import com.quanolio.dialer.R;
import com.quanolio.dialer.service.TelecomFake;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

/** Calls arrive through CallService (Telecom played by TelecomFake) and CallActivity shows them. */
@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {
    private Application app;
    /**
     * Built anew in setUp, which also resets CallManager's static state.
     */
    private TelecomFake telecom;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        telecom = new TelecomFake();
        // Cleared before registering, so entries from earlier tests never mix in; the two numbers
        // map to the names shown on screen.
        App.clear();
        App.register(new VehicleInfo(null, "Ana Garcia", "600111222"));
        App.register(new VehicleInfo(null, "Luis Gil", "600333444"));
    }

    @After
    public void tearDown() {
        // Cleared again so other test classes in the same process start with an empty registry.
        App.clear();
    }

    /**
     * Registers a SIM-capable call provider under the given id and label and enables it in the
     * TelecomManager shadow. The returned handle is what tests attach to calls, and the label
     * appears as "SIM: <label>".
     */
    private PhoneAccountHandle sim(String id, String label) {
        PhoneAccountHandle handle = new PhoneAccountHandle(new ComponentName("com.android.phone", "Telephony"), id);
        app.getSystemService(TelecomManager.class).registerPhoneAccount(PhoneAccount.builder(handle, label)
                .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER | PhoneAccount.CAPABILITY_SIM_SUBSCRIPTION).build());
        shadowOf(app.getSystemService(TelecomManager.class)).enablePhoneAccount(handle, true);
        return handle;
    }

    /** Starts the CallActivity that CallManager asked for. */
    private ActivityController<CallActivity> launch() {
        // Takes the intent CallManager started through the application. If the call did not ask
        // for a screen, this fails here.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CallActivity> controller = Robolectric.buildActivity(CallActivity.class, intent).setup();
        // Drains updates posted while the activity was being created and resumed.
        idle();
        return controller;
    }

    private static Fragment screen(CallActivity activity) {
        // The current screen is whatever fragment fills call_container; it is swapped as the calls
        // change.
        return activity.getSupportFragmentManager().findFragmentById(R.id.call_container);
    }

    private static Fragment child(Fragment parent, int id) {
        // The answer buttons, fling area, multiple-call controls and dialer are child fragments of
        // the screen.
        return parent.getChildFragmentManager().findFragmentById(id);
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.requireView().findViewById(id)).getText().toString();
    }

    private static void click(Fragment fragment, int id) {
        fragment.requireView().findViewById(id).performClick();
        // Answers from TelecomFake are posted, so the click is followed by a drain.
        idle();
    }

    @Test
    public void incomingCallShowsCallerAndSim_answerShowsOngoingScreen() throws Exception {
        // A second SIM that is not the call's, so the screen must show the call's own account
        // label, not just any SIM.
        sim("1", "Movistar");
        telecom.add("c1", "600111222", Call.STATE_RINGING, sim("2", "Vodafone"));
        CallActivity activity = launch().get();

        Fragment incoming = screen(activity);
        assertTrue(incoming instanceof IncomingCallFragment);
        assertEquals("Ana Garcia", text(incoming, R.id.text_caller));
        assertEquals("SIM: Vodafone", text(incoming, R.id.text_sim));
        // On an unlocked device the two-button answer controls show and the fling area stays
        // hidden.
        assertFalse(child(incoming, R.id.two_button_fragment).isHidden());
        assertTrue(child(incoming, R.id.fling_fragment).isHidden());

        click(child(incoming, R.id.two_button_fragment), R.id.answer_button);
        assertTrue(telecom.requests.contains("answerCall[c1, 0]"));
        // TelecomFake answers answerCall by making the call active, which swaps in the ongoing
        // screen.
        assertEquals(Call.STATE_ACTIVE, telecom.state("c1"));
        assertTrue(screen(activity) instanceof OngoingCallFragment);
    }

    @Test
    public void declineWithMessage_rejectsSendsSmsAndCloses() throws Exception {
        telecom.add("c1", "600111222", Call.STATE_RINGING, null);
        CallActivity activity = launch().get();

        click(screen(activity), R.id.button_message);
        // The reject goes to Telecom, while the text goes out as an smsto: intent for the caller's
        // number with the call_me_later_message body.
        assertTrue(telecom.requests.contains("rejectCall[c1, false, ]"));
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals("smsto:600111222", sms.getDataString());
        assertEquals(app.getString(R.string.call_me_later_message), sms.getStringExtra("sms_body"));
        // With no call left, the activity finishes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockedPhone_flingUpAnswers() throws Exception {
        // A locked device shows the fling area instead of the buttons.
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceLocked(true);
        telecom.add("c1", "600111222", Call.STATE_RINGING, null);
        Fragment fling = child(screen(launch().get()), R.id.fling_fragment);
        assertFalse(fling.isHidden());

        View root = fling.requireView();
        long t = SystemClock.uptimeMillis();
        // Four events 20 ms apart at x = 100: DOWN at y 400, MOVE at 300 and 200, UP at 100, so a
        // 300-pixel upward swipe in 60 ms.
        for (int i = 0; i <= 3; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, 400 - i * 100, 0));
        }
        // One second of looper time lets delayed work from the fling run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(telecom.requests.contains("answerCall[c1, 0]"));
    }

    @Test
    public void waitingCall_showsItsSim_endActiveAndAccept() throws Exception {
        telecom.add("c1", "600111222", Call.STATE_DIALING, sim("1", "Orange"));
        CallActivity activity = launch().get();
        telecom.setState("c1", Call.STATE_ACTIVE);
        // Kept so the replaced fragment's handler can still be inspected after the screen
        // switches.
        OngoingCallFragment ongoing = (OngoingCallFragment) screen(activity);
        // A second call ringing while one is active brings back the incoming screen, now with the
        // multiple-call controls.
        telecom.add("c2", "600333444", Call.STATE_RINGING, sim("2", "Yoigo"));

        Fragment incoming = screen(activity);
        assertFalse(ongoing.timerHandler.hasMessages(2)); // the replaced screen's clock loop has ended
        assertEquals("SIM: Yoigo", text(incoming, R.id.text_sim));
        // With another call active, the two-button controls are hidden in favour of the
        // multiple-call fragment.
        assertTrue(child(incoming, R.id.two_button_fragment).isHidden());
        click(child(incoming, R.id.multiple_call_fragment), R.id.end_and_accept);
        // end_and_accept ends c1 and answers c2, so both states change in one click.
        assertEquals(Call.STATE_ACTIVE, telecom.state("c2"));
        assertEquals(Call.STATE_DISCONNECTED, telecom.state("c1"));
        assertTrue(screen(activity) instanceof OngoingCallFragment);
    }

    @Test
    public void ongoingCall_clockHoldMuteSpeakerKeypad_noTransferWithOneCall() throws Exception {
        PhoneAccountHandle sim = sim("1", "Movistar");
        shadowOf(app.getSystemService(TelecomManager.class)).setDefaultOutgoingPhoneAccount("tel", sim);
        telecom.add("c1", "600111222", Call.STATE_DIALING, sim);
        CallActivity activity = launch().get();
        telecom.setState("c1", Call.STATE_ACTIVE);
        OngoingCallFragment ongoing = (OngoingCallFragment) screen(activity);
        assertEquals("Ana Garcia", text(ongoing, R.id.text_caller));
        // 3.3 s of looper time shows as "00:03", whole minutes and seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3300));
        assertEquals("00:03", text(ongoing, R.id.text_stopwatch));

        click(ongoing, R.id.button_hold);
        assertEquals(Call.STATE_HOLDING, telecom.state("c1"));
        // The hold button shows the holding state as checked.
        assertTrue(Arrays.stream(ongoing.requireView().findViewById(R.id.button_hold).getDrawableState())
                .anyMatch(state -> state == android.R.attr.state_checked));
        click(ongoing, R.id.button_mute);
        // Mute goes through the adapter; TelecomFake echoes the new audio state, which the service
        // reports.
        assertTrue(telecom.service.getCallAudioState().isMuted());
        click(ongoing, R.id.button_speaker);
        // With A2DP not turned on, the speaker button switches straight to the speaker instead of
        // opening the route menu.
        assertEquals(CallAudioState.ROUTE_SPEAKER, telecom.service.getCallAudioState().getRoute());
        click(ongoing, R.id.button_keypad);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, ongoing.bottomSheetBehavior.getState());
        // With a single call, transfer is INVISIBLE rather than GONE, so it keeps its place in the
        // layout.
        assertEquals(View.INVISIBLE, ongoing.requireView().findViewById(R.id.button_transfer).getVisibility());

        telecom.setState("c1", Call.STATE_DISCONNECTED); // the last call ends: the clock stops
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two more seconds pass, yet the clock still reads "00:03".
        assertEquals("00:03", text(ongoing, R.id.text_stopwatch));
    }

    @Test
    public void screenDestroyedDuringTheCall_releasesWakeLockStopsListeningAndNextCallOpensAScreen() throws Exception {
        telecom.add("c1", "600111222", Call.STATE_DIALING, null);
        ActivityController<CallActivity> controller = launch();
        // The call screen holds the most recently created wake lock while it is up.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        controller.pause().stop().destroy();
        assertFalse(wakeLock.isHeld());
        List<?> listeners = ReflectionHelpers.getStaticField(CallManager.class, "listeners");
        // Destroying the activity also removes it from CallManager's static listeners.
        assertFalse(listeners.contains(controller.get()));
        // Cleared so launch() reads the intent for c2, not the one already consumed or any left
        // over.
        shadowOf(app).clearNextStartedActivities();
        telecom.add("c2", "600333444", Call.STATE_RINGING, null);
        launch(); // the next call opens a screen again
    }

    @Test
    public void speakerWithBluetooth_routeMenuTicksCurrentRoute_choiceSetsIt() throws Exception {
        // With A2DP on, the speaker button opens a route menu dialog instead of toggling.
        app.getSystemService(AudioManager.class).setBluetoothA2dpOn(true);
        telecom.add("c1", "600111222", Call.STATE_DIALING, null);
        CallActivity activity = launch().get();
        click(screen(activity), R.id.button_speaker);

        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        MenuItem bluetooth = null;
        for (int i = 0; i < items.getCount(); i++) {
            MenuItem item = (MenuItem) items.getItem(i);
            if (item.getItemId() == R.id.opt_ROUTE_BLUETOOTH) bluetooth = item;
            // The earpiece, the current route from TelecomFake's initial state, is ticked with a
            // trailing check mark.
            if (item.getItemId() == R.id.opt_ROUTE_EARPIECE) assertTrue(item.getTitle().toString().endsWith("\u2713"));
        }
        // Passed to onContextItemSelected directly, as a menu choice would be.
        activity.onContextItemSelected(bluetooth);
        idle();
        // Bluetooth is in TelecomFake's supported mask, so the route change is applied and echoed
        // back.
        assertEquals(CallAudioState.ROUTE_BLUETOOTH, telecom.service.getCallAudioState().getRoute());
        // Choosing a route opens no new dialog.
        assertEquals(menu, ShadowDialog.getLatestDialog());
    }

    @Test
    public void endClosesScreen_secondCallInSameProcessWorksTheSame() throws Exception {
        telecom.add("c1", "600111222", Call.STATE_DIALING, null);
        ActivityController<CallActivity> first = launch();
        click(screen(first.get()), R.id.incall_end_call);
        assertTrue(telecom.requests.contains("disconnectCall[c1]"));
        // Ending the last call finishes the screen.
        assertTrue(first.get().isFinishing());
        // Robolectric does not destroy a finishing activity itself, so the test does it before the
        // next call.
        first.pause().stop().destroy();
        shadowOf(app).clearNextStartedActivities();

        telecom.add("c2", "600111222", Call.STATE_RINGING, null);
        CallActivity second = launch().get();
        // The same number in the same process gets a fresh screen on the incoming fragment.
        assertTrue(screen(second) instanceof IncomingCallFragment);
        telecom.setState("c2", Call.STATE_DISCONNECTED);
        // The only call ending finishes this second screen too.
        assertTrue(second.isFinishing());
    }

    @Test
    public void waitingCall_declineKeepsActive_holdAndAccept_transfer_swap_heldResumesWhenActiveEnds_onlyOnce() throws Exception {
        shadowOf(app.getSystemService(TelecomManager.class)).setDefaultOutgoingPhoneAccount("tel", sim("1", "Movistar"));
        telecom.add("c1", "600111222", Call.STATE_DIALING, null);
        CallActivity activity = launch().get();
        telecom.setState("c1", Call.STATE_ACTIVE);
        telecom.add("c2", "600333444", Call.STATE_RINGING, null);
        click(child(screen(activity), R.id.multiple_call_fragment), R.id.decline_button);
        // Declining the waiting call rejects only c2; c1 stays active on the ongoing screen.
        assertTrue(telecom.requests.contains("rejectCall[c2, false, ]"));
        assertEquals(Call.STATE_ACTIVE, telecom.state("c1"));
        assertTrue(screen(activity) instanceof OngoingCallFragment);

        telecom.add("c3", "600333444", Call.STATE_RINGING, null);
        click(child(screen(activity), R.id.multiple_call_fragment), R.id.hold_and_accept);
        // hold_and_accept puts c1 on hold and answers c3.
        assertEquals(Call.STATE_HOLDING, telecom.state("c1"));
        assertEquals(Call.STATE_ACTIVE, telecom.state("c3"));
        Fragment ongoing = screen(activity);
        assertEquals("Luis Gil", text(ongoing, R.id.text_caller));
        // The main caller line shows the active call and the secondary line shows the held one.
        assertEquals("Ana Garcia", text(ongoing, R.id.text_secondary_call));
        // With two calls, transfer becomes visible.
        assertEquals(View.VISIBLE, ongoing.requireView().findViewById(R.id.button_transfer).getVisibility());
        click(ongoing, R.id.button_transfer);
        // The transfer click starts an activity, and the test pins its tel: data.
        assertEquals("tel: 4", shadowOf(app).getNextStartedActivity().getDataString());

        // Clicking the secondary line swaps which call is active.
        click(ongoing, R.id.text_secondary_call); // swap
        assertEquals(Call.STATE_ACTIVE, telecom.state("c1"));
        assertEquals(Call.STATE_HOLDING, telecom.state("c3"));
        assertEquals("Ana Garcia", text(ongoing, R.id.text_caller));
        // Hold-and-accept's pending action: when the other call ends, the held one resumes.
        telecom.setState("c1", Call.STATE_DISCONNECTED);
        assertEquals(Call.STATE_ACTIVE, telecom.state("c3"));
        // The held c3 is still there, so the screen stays open.
        assertFalse(activity.isFinishing());
        // The action is used up: a later disconnect beside an outgoing call keeps the ongoing screen.
        telecom.setState("c3", Call.STATE_HOLDING);
        telecom.add("c4", "600111222", Call.STATE_DIALING, null);
        telecom.setState("c3", Call.STATE_DISCONNECTED);
        // With c4 dialing and c3 ended, the ongoing screen stays, because the resume action is not
        // applied a second time.
        assertTrue(screen(activity) instanceof OngoingCallFragment);
    }

    @Test
    public void keypadKeySendsDtmf_addCallDialsPickedContact() throws Exception {
        FakeProviders.install();
        FakeProviders.addContact(7, "Eva Ruiz", "600555666", false);
        // Fake provider data with one contact and a default SIM, which the add-call flow reads.
        FakeProviders.setDefaultAccount(FakeProviders.sim("1", "Movistar"));
        telecom.add("c1", "600111222", Call.STATE_DIALING, null);
        CallActivity activity = launch().get();
        telecom.setState("c1", Call.STATE_ACTIVE);
        Fragment ongoing = screen(activity);
        click(ongoing, R.id.button_keypad);
        click(child(ongoing, R.id.dialer_fragment), R.id.key_5);
        // A dialer key sends a DTMF tone for the active call.
        assertTrue(telecom.requests.contains("playDtmfTone[c1, 5]"));

        click(ongoing, R.id.button_add_call);
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI));
        idle();
        assertEquals("tel: 600555666", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void changeSimWhileDialing_hangsUpAndRedialsOnOtherSim() throws Exception {
        // The call dials on SIM 1 while a second SIM exists, so the transfer button acts as change
        // SIM while dialing.
        telecom.add("c1", "600111222", Call.STATE_DIALING, sim("1", "Movistar"));
        sim("2", "Vodafone");
        CallActivity activity = launch().get();

        click(screen(activity), R.id.button_transfer);
        assertTrue(telecom.requests.contains("disconnectCall[c1]"));
        Intent redial = shadowOf(app).getNextStartedActivity(); // the latest first
        assertEquals("tel: 600111222", redial.getDataString());
        // The redial carries the handle of the other SIM, id "2".
        assertEquals("2", redial.<PhoneAccountHandle>getParcelableExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE).getId());
        // The next intent, started earlier, opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The screen for the hung-up call finishes.
        assertTrue(activity.isFinishing());
    }
}
