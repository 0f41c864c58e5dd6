package app.calls;

import android.content.Context;
import android.content.Intent;
import android.telecom.Call;

import com.quanolio.dialer.ui.activity.CallActivity;

import e9.a_2;

import g8.g_2;
import g8.k_2;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Only one instance is expected, and the call list and listeners are static. Every instance
 * therefore shares them.
 */
public final class CallManager implements WebSocketCall.CallListener {

    private final Context context;
    /**
     * A plain ArrayList iterated by for-each. Callbacks must not add or remove listeners during
     * dispatch, or the loop throws ConcurrentModificationException.
     */
    private static final ArrayList<WebSocketCall.CallListener> listeners = new ArrayList<>();
    /**
     * Copy-on-write, so the lookup loops iterate a snapshot and tolerate calls being added or
     * removed meanwhile.
     */
    private static final CopyOnWriteArrayList<WebSocketCall> calls = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so double-checked locking in getInstance never hands out a partly built object to
     * another thread.
     */
    private static volatile CallManager instance;

    public CallManager(Context context, g_2 marker) {
        this(context);
    }

    private CallManager(Context context) {
        this.context = context;
    }

    public final static Companion Companion = new Companion(null);

    /**
     * CallManager singleton accessors. getInstance(Context) must be called at least once
     * before requireInstance() is used.
     */

    public static final class Companion {
        public /* synthetic */ Companion(g_2 marker) {
            this();
        }

        private Companion() {
        }

        public final CopyOnWriteArrayList<WebSocketCall> getCalls() {
            return CallManager.calls;
        }

        public final CallManager requireInstance() {
            // Throws IllegalArgumentException, not IllegalStateException, when getInstance was
            // never called.
            if (CallManager.instance == null) throw new IllegalArgumentException("Should use getInstance(Context) at least once before using this method.");
            return CallManager.instance;
        }

        public final CallManager getInstance(Context context) {
            k_2.f(context, "context");
            CallManager result = CallManager.instance;
            if (result == null) {
                synchronized (this) {
                    result = CallManager.instance;
                    if (result == null) {
                        // Holds only the application context, so the singleton never keeps an
                        // Activity alive.
                        Context applicationContext = context.getApplicationContext();
                        k_2.e(applicationContext, "context.applicationContext");
                        result = new CallManager(applicationContext, null);
                        CallManager.instance = result;
                    }
                }
            }
            return result;
        }
    }


    /**
     * Duplicates are allowed, and a listener added twice gets every event twice. It first replays
     * all current calls: onCallUpdated for each, and onCallStarted unless the direction is "".
     */
    public final void addListener(WebSocketCall.CallListener v) {
        k_2.f(v, "listener");
        listeners.add(Objects.requireNonNull(v));
        for (WebSocketCall c : calls) {
            k_2.e(c, "call");
            v.onCallUpdated(c);
            if (!k_2.a(c.getDirection(),"")) {
                v.onCallStarted(c, c.getDirection());
            }
        }
    }

    public final void removeListener(WebSocketCall.CallListener listener) {
        if (listener != null) listeners.remove(listener);
    }

    // Call manager callbacks

    @Override
    public void onCallStarted(WebSocketCall call, String direction) {
        k_2.f(call, "call");
        k_2.f(direction, "direction");

        if (!CallActivity.Companion.isRunning()) {
            Intent callIntent = new Intent(context.getApplicationContext(), CallActivity.class);
            // Required when starting an activity from a non-Activity context.
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(callIntent);
        }

        // Dispatch event to all registered listeners
        for(WebSocketCall.CallListener listener: listeners) {
            listener.onCallStarted(call, direction);
        }
    }

    @Override
    public void onCallUpdated(WebSocketCall call) {
        k_2.f(call, "call");
        a_2.a.j("Message received, updating listeners");
        for(WebSocketCall.CallListener listener: listeners) {
            listener.onCallUpdated(call);
        }
    }

    @Override
    public void onDisconnected(WebSocketCall call) {
        k_2.f(call, "call");
        a_2.a.j("Message received, sending disconnect to listeners");
        // Removed before notifying, so listeners querying the call list no longer see this call.
        removeCall(call.getTelecomCall());
        for(WebSocketCall.CallListener listener: listeners) {
            listener.onDisconnected(call);
        }
    }

    // Helper methods

    public final boolean hasMultipleCalls() {
        // Counts every tracked call, whatever its state.
        return calls.size()>1;
    }

    public final WebSocketCall getOngoingCall() {
        for (WebSocketCall c : calls) {
            // Matches only STATE_HOLDING, despite the method name.
            if (c.getTelecomCall().getState() == Call.STATE_HOLDING) {
                return c;
            }
        }

        return null;
    }

    public final WebSocketCall getRingingCall() {
        for (WebSocketCall c : calls) {
            if (c.getTelecomCall().getState() == Call.STATE_DIALING || c.getTelecomCall().getState() == Call.STATE_RINGING || c.getTelecomCall().getState() == Call.STATE_CONNECTING) {
                return c;
            }
        }

        return null;
    }

    public final WebSocketCall getActiveCall() {
        for (WebSocketCall c : calls) {
            if (c.getTelecomCall().getState() == Call.STATE_ACTIVE) {
                return c;
            }
        }

        return null;
    }

    /**
     * Priority is active, then dialing, ringing or connecting, then holding. Returns null when no
     * call is in those states.
     */
    public final WebSocketCall getForegroundCall() {
        WebSocketCall c = getActiveCall();

        if (c != null) return c;
        c = getRingingCall();
        return c != null ? c : getOngoingCall();
    }

    /**
     * Each add creates a new wrapper, so adding the same telecom Call twice tracks it twice.
     * Registering this manager relays the wrapper's events to all listeners.
     */
    public final void addCall(Call telecomCall) {
        k_2.f(telecomCall, "telecomCall");
        Context applContext = context.getApplicationContext();
        k_2.e(applContext, "context.applicationContext");
        final WebSocketCall call = new WebSocketCall(telecomCall, applContext);
        calls.add(call);
        call.addListener(this);
        a_2.a.j("New call added to list. callState=%s", call.getTelecomCall().getState());
    }

    /**
     * Removes only the first matching wrapper and does nothing when none matches.
     */
    private void removeCall(Call telecomCall) {
        WebSocketCall call = null;
        for (WebSocketCall c : calls) {
            if (k_2.a(c.getTelecomCall(), telecomCall)) {
                call = c;
                break;
            }
        }
        if (call != null) {
            a_2.a.j("Removing call");
            // Unregistered first, so this wrapper sends no further events after removal.
            call.removeListener(this);
            calls.remove(call);
            a_2.a.j("Actual callList size %s", calls.size());
        }
    }
}
