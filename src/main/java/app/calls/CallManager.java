/*
 * Tracks the live telephony calls as WebSocketCall wrappers and relays each wrapper's events to
 * the registered listeners. A single process-wide instance is created lazily and keeps only the
 * application context. The call list and listener list are static, so every caller sees the same
 * state. addCall wraps a telecom call and registers this manager as its listener, so the wrapper's
 * start, update and disconnect events come back through the callbacks here. A start also opens
 * CallActivity when that screen is not already in the foreground. A disconnect drops the call from
 * the list before listeners are told.
 */
package app.calls;

import android.content.Context;
import android.content.Intent;
import android.telecom.Call;

import com.quanolio.dialer.ui.activity.CallActivity;

import timber.log.Timber;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CallManager implements WebSocketCall.CallListener {

    private final Context context;
    /**
     * Shared by every listener registration; a listener added twice is stored twice and so
     * receives each event twice.
     */
    private static final ArrayList<WebSocketCall.CallListener> listeners = new ArrayList<>();
    /**
     * Copy-on-write iteration walks a snapshot, so removeCall can change the list while a getter
     * or addListener is looping over it without a ConcurrentModificationException.
     */
    private static final CopyOnWriteArrayList<WebSocketCall> calls = new CopyOnWriteArrayList<>();
    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed manager.
     */
    private static volatile CallManager instance;

    public CallManager(Context context, DefaultConstructorMarker marker) {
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
        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final CopyOnWriteArrayList<WebSocketCall> getCalls() {
            return CallManager.calls;
        }

        public final CallManager requireInstance() {
            if (CallManager.instance == null) throw new IllegalArgumentException("Should use getInstance(Context) at least once before using this method.");
            return CallManager.instance;
        }

        public final CallManager getInstance(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            // Double-checked locking: the first read skips the lock once an instance exists, and
            // the second read inside the lock stops two racing threads from each creating one.
            CallManager result = CallManager.instance;
            if (result == null) {
                synchronized (this) {
                    result = CallManager.instance;
                    if (result == null) {
                        // Only the first caller's context counts, reduced to its application
                        // context; the contexts passed on later calls are ignored.
                        Context applicationContext = context.getApplicationContext();
                        Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
                        result = new CallManager(applicationContext, null);
                        CallManager.instance = result;
                    }
                }
            }
            return result;
        }
    }

    // Static forms of the Companion accessors, for Kotlin callers.
    public static CallManager getInstance(Context context) {
        return Companion.getInstance(context);
    }

    public static CopyOnWriteArrayList<WebSocketCall> getCalls() {
        return Companion.getCalls();
    }


    /**
     * Replays current state to the new listener. For each existing call it sends onCallUpdated,
     * then onCallStarted only if that call's direction is not empty. With two calls, one of them
     * with an empty direction, the listener gets two updates and one start.
     */
    public final void addListener(WebSocketCall.CallListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        listeners.add(Objects.requireNonNull(listener));
        for (WebSocketCall c : calls) {
            Intrinsics.checkNotNullExpressionValue(c, "call");
            listener.onCallUpdated(c);
            if (!Intrinsics.areEqual(c.getDirection(),"")) {
                listener.onCallStarted(c, c.getDirection());
            }
        }
    }

    public final void removeListener(WebSocketCall.CallListener listener) {
        // ArrayList.remove drops only the first equal entry, so a listener added twice needs two
        // removals; null is ignored.
        if (listener != null) listeners.remove(listener);
    }

    // Call manager callbacks

    @Override
    public void onCallStarted(WebSocketCall call, String direction) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(direction, "direction");

        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context such
        // as the application context.
        if (!CallActivity.Companion.getInForeground()) {
            Intent callIntent = new Intent(context.getApplicationContext(), CallActivity.class);
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(callIntent);
        }

        // Dispatch event to all registered listeners
        for(WebSocketCall.CallListener listener: listeners) {
            // Listeners hear of the start only after the activity launch has been requested.
            listener.onCallStarted(call, direction);
        }
    }

    @Override
    public void onCallUpdated(WebSocketCall call) {
        Intrinsics.checkNotNullParameter(call, "call");
        Timber.i("Message received, updating listeners");
        for(WebSocketCall.CallListener listener: listeners) {
            listener.onCallUpdated(call);
        }
    }

    @Override
    public void onDisconnected(WebSocketCall call) {
        Intrinsics.checkNotNullParameter(call, "call");
        Timber.i("Message received, sending disconnect to listeners");
        // Removing first means a listener that calls getCalls or getCurrentCall during
        // onDisconnected already sees the list without this call.
        removeCall(call.getTelecomCall());
        for(WebSocketCall.CallListener listener: listeners) {
            listener.onDisconnected(call);
        }
    }

    // Helper methods

    public final boolean hasMultipleCalls() {
        // True only with two or more tracked calls, whatever their states.
        return calls.size()>1;
    }

    /**
     * Scans in insertion order, so with several held calls the one added earliest wins.
     */
    public final WebSocketCall getHeldCall() {
        for (WebSocketCall c : calls) {
            // Matches only STATE_HOLDING.
            if (c.getTelecomCall().getState() == Call.STATE_HOLDING) {
                return c;
            }
        }

        return null;
    }

    public final WebSocketCall getPendingCall() {
        for (WebSocketCall c : calls) {
            // A call counts as pending if it is dialing, ringing or connecting; the first such
            // call in insertion order is returned.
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
     * Priority is active, then pending, then held. With a held call A and a ringing call B, there
     * is no active call, so B is returned. A call in any other state is never returned, and the
     * result is null when no call matches.
     */
    public final WebSocketCall getCurrentCall() {
        WebSocketCall c = getActiveCall();

        if (c != null) return c;
        c = getPendingCall();
        return c != null ? c : getHeldCall();
    }

    public final void addCall(Call telecomCall) {
        Intrinsics.checkNotNullParameter(telecomCall, "telecomCall");
        Context applContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applContext, "context.applicationContext");
        // The wrapper is added to the list before this manager subscribes to it.
        final WebSocketCall call = new WebSocketCall(telecomCall, applContext);
        calls.add(call);
        // Subscribing routes the wrapper's events into onCallStarted, onCallUpdated and
        // onDisconnected.
        call.addListener(this);
        Timber.i("New call added to list. callState=%s", call.getTelecomCall().getState());
    }

    /**
     * Matches by equals on the telecom call and removes only the first match; a call that is not
     * tracked is a no-op.
     */
    private void removeCall(Call telecomCall) {
        WebSocketCall call = null;
        for (WebSocketCall c : calls) {
            if (Intrinsics.areEqual(c.getTelecomCall(), telecomCall)) {
                call = c;
                break;
            }
        }
        if (call != null) {
            Timber.i("Removing call");
            // Unsubscribing stops a dropped wrapper from sending more events through this manager.
            call.removeListener(this);
            calls.remove(call);
            Timber.i("Actual callList size %s", calls.size());
        }
    }
}
