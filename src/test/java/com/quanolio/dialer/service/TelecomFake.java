/*
 * Drives a CallService built by Robolectric through its IInCallService binder, the way Telecom
 * would. The constructor resets the app's process-wide call state, creates and binds the service,
 * gives it this object as a proxied IInCallAdapter and sends an initial audio state. Tests then
 * add calls and change their states through the binder, and each step drains the main looper. The
 * app's adapter requests arrive in invoke, which records them as strings. Call-control and audio
 * requests are answered by sending an updated call or audio state back through the binder. The
 * calls map keeps one builder per id, so each update keeps the handle, account and lists set when
 * the call was added.
 */
package com.quanolio.dialer.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.RemoteException;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.InCallService;
import android.telecom.ParcelableCall;
import android.telecom.PhoneAccountHandle;

import app.calls.CallManager;

import com.android.internal.telecom.IInCallAdapter;
import com.android.internal.telecom.IInCallService;
import com.quanolio.dialer.ui.activity.CallActivity;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: plays Telecom's side of the InCallService protocol (the binder calls Telecom makes,
 * and its answers to the app's requests) against a CallService built by Robolectric.
 */
public final class TelecomFake implements InvocationHandler {
    /**
     * Created with create(), so its onCreate has run before onBind.
     */
    public final CallService service;
    /** The app's requests to Telecom, e.g. "answerCall[c1, 0]". */
    public final List<String> requests = new ArrayList<>();
    /**
     * Every add, update and audio change is sent through this binder, so it reaches the service by
     * the same entry points Telecom uses.
     */
    private final IInCallService binder;
    /**
     * Keyed by Telecom call id; setState and invoke look ids up here, so an id that was never
     * added throws NullPointerException.
     */
    private final Map<String, ParcelableCall.ParcelableCallBuilder> calls = new HashMap<>();
    /**
     * Starts unmuted on the earpiece, with earpiece, speaker and Bluetooth supported; mute and
     * route requests replace it with a new object.
     */
    private CallAudioState audio = new CallAudioState(false, CallAudioState.ROUTE_EARPIECE,
            CallAudioState.ROUTE_EARPIECE | CallAudioState.ROUTE_SPEAKER | CallAudioState.ROUTE_BLUETOOTH);

    public TelecomFake() throws RemoteException {
        // The app's call singletons are per process; each test starts from a fresh one.
        ReflectionHelpers.setStaticField(CallManager.class, "instance", null);
        // The call list and listeners are cleared too, since they can outlive the singleton.
        CallManager.getCalls().clear();
        // Read by reflection, then cleared in place.
        ReflectionHelpers.<List<?>>getStaticField(CallManager.class, "listeners").clear();
        // A new test starts with no call screen marked as in the foreground.
        CallActivity.Companion.setInForeground(false);
        service = Robolectric.buildService(CallService.class).create().get();
        // onBind returns the binder only for the InCallService action; asInterface wraps it for
        // in-process calls.
        binder = IInCallService.Stub.asInterface(service.onBind(new Intent(InCallService.SERVICE_INTERFACE)));
        // A dynamic proxy over IInCallAdapter, so every request the app makes lands in invoke
        // below.
        binder.setInCallAdapter((IInCallAdapter) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IInCallAdapter.class}, this));
        // Gives the service an audio state before any mute or route request is answered.
        binder.onCallAudioStateChanged(audio);
        // The binder calls post their work to the main looper; idling runs it before the
        // constructor returns.
        idle();
    }

    /** Telecom reports a new call, as onCallAdded receives it. */
    public void add(String id, String number, int state, PhoneAccountHandle account) throws RemoteException {
        // The builder holds the fixed parts: a tel: handle, the account (which may be null) and
        // empty child and conferenceable lists. The state is set again on each update.
        ParcelableCall.ParcelableCallBuilder call = new ParcelableCall.ParcelableCallBuilder().setId(id)
                .setHandle(Uri.fromParts("tel", number, null)).setAccountHandle(account)
                .setChildCallIds(Collections.emptyList()).setConferenceableCallIds(Collections.emptyList());
        // Adding an id a second time replaces its builder.
        calls.put(id, call);
        binder.addCall(call.setState(state).createParcelableCall());
        idle();
    }

    public void setState(String id, int state) throws RemoteException {
        // Reuses the stored builder, so only the state changes.
        binder.updateCall(calls.get(id).setState(state).createParcelableCall());
        idle();
    }

    /**
     * Reads the state the service's own Call objects hold, not the builder. An id with no Call in
     * the service reports STATE_DISCONNECTED.
     */
    public int state(String id) {
        for (Call c : service.getCalls()) if (c.getDetails().getTelecomCallId().equals(id)) return c.getState();
        return Call.STATE_DISCONNECTED;
    }

    /**
     * Runs all work queued on the main looper, including updates that invoke sends back.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // equals, hashCode and toString on the proxy run against this object and are not recorded
        // as requests.
        if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
        // A request with no arguments is recorded with "null" after its name, since
        // Arrays.toString(null) returns that.
        requests.add(method.getName() + Arrays.toString(args));
        // Call-control methods take the call id first; for any other method, id stays null and
        // goes unused.
        String id = args != null && args.length > 0 && args[0] instanceof String ? (String) args[0] : null;
        // Telecom's answer arrives later on the main thread, as an updateCall.
        switch (method.getName()) {
            case "answerCall":
            case "unholdCall":
                binder.updateCall(calls.get(id).setState(Call.STATE_ACTIVE).createParcelableCall());
                break;
            case "rejectCall":
            case "disconnectCall":
                binder.updateCall(calls.get(id).setState(Call.STATE_DISCONNECTED).createParcelableCall());
                break;
            case "holdCall":
                binder.updateCall(calls.get(id).setState(Call.STATE_HOLDING).createParcelableCall());
                break;
            case "mute":
                // Mute keeps the current route and supported mask.
                audio = new CallAudioState((Boolean) args[0], audio.getRoute(), audio.getSupportedRouteMask());
                binder.onCallAudioStateChanged(audio);
                break;
            case "setAudioRoute":
                // Telecom ignores a route the call can't use.
                if (((Integer) args[0] & audio.getSupportedRouteMask()) == 0) break;
                // With supported mask EARPIECE|SPEAKER|BLUETOOTH (1|8|2 = 11), a WIRED_HEADSET
                // request (4) gives 4 & 11 = 0 and was skipped above, while SPEAKER (8 & 11 = 8)
                // gets here.
                audio = new CallAudioState(audio.isMuted(), (Integer) args[0], audio.getSupportedRouteMask());
                binder.onCallAudioStateChanged(audio);
                break;
            default:
                break;
        }
        // Requests are answered through the binder, never by a return value.
        return null;
    }
}
