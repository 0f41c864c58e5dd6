/*
 * Wraps one telecom call as a Call.Callback, relays its state and detail changes to registered
 * CallListeners, and mirrors the call to a CRM backend over a WebSocket. The constructor registers
 * the callback and feeds the current state into handleState. There, dialing or ringing fixes the
 * direction and starts a background token refresh that ends in openWebSocket, answering sends a
 * fresh JSON snapshot, and disconnection closes the socket. On destruction, listeners and callback
 * are dropped and, unless the socket side marked the call saved, it is posted through the CRM
 * client instead.
 */
package app.calls;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telecom.Call;
import android.telecom.PhoneAccountHandle;
import android.telecom.VideoProfile;
import android.telephony.PhoneNumberUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.quanolio.dialer.R;

import app.crm.CrmClient;
import app.dialer.AppPreferences;
import app.dialer.ContactTextUtils;
import app.dialer.SimUtils;
import app.websocket.CallSocketListener;

import network.NetworkError;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

import org.json.JSONObject;

import timber.log.Timber;

public final class WebSocketCall extends Call.Callback {
    /**
     * Copy-on-write, so listeners can be added or removed, including during onCallDestroyed, while
     * other loops iterate over a snapshot.
     */
    private final CopyOnWriteArrayList<WebSocketCall.CallListener> listeners;
    private final OkHttpClient httpClient;
    private final String wsUrl;
    private CallSocketListener wsListener;
    private final Call telecomCall;
    private final Context context;
    /**
     * Set on the first onCallDestroyed so the teardown runs only once.
     */
    private boolean ended;
    /**
     * Set once the call reaches STATE_ACTIVE; it chooses "completed" over "no-answer" when the
     * call is posted at teardown.
     */
    private boolean answered;
    private final UUID callId;
    /**
     * Empty until dialing or ringing is seen, then "outbound" or "inbound"; addListener treats the
     * empty value as "call not started yet".
     */
    private String direction;
    private final String dealerNumber;
    private final String number;
    private final Date madeAt;
    /**
     * Volatile because it can be assigned on the background thread started by
     * renewTokenAndStartWebSocket and read from the telecom callbacks.
     */
    private volatile WebSocket ws;
    private String formattedNumber;
    /**
     * True when the call goes through the SIM chosen in preferences, or when no valid SIM is
     * chosen; calls with false are neither mirrored nor posted.
     */
    private final boolean viaSelectedSim;
    public static final WebSocketCall.Companion Companion = new WebSocketCall.Companion();
    /**
     * Static and reassigned by every constructor, so all instances share the most recently
     * obtained preferences and CRM client.
     */
    private static AppPreferences prefs;
    private static CrmClient crmClient;

    /**
     * Formats the raw number for the country code from ContactTextUtils, and caches the result in
     * formattedNumber as well as returning it.
     */
    private final String formatNumber(String rawNumber) {
        String formatted;
        try {
            PhoneNumberUtils.normalizeNumber(rawNumber);
            // A number that can't be formatted falls back to the raw number
            formatted = Objects.requireNonNull(PhoneNumberUtils.formatNumber(rawNumber, ContactTextUtils.getCountryCode()));
        } catch (Exception e) {
            Timber.w("Error formatting number");
            formatted = this.number;
        }

        this.formattedNumber = formatted;
        return formatted;
    }

    /**
     * Builds a user-agent string from the app version name, device manufacturer and model, SDK
     * level and OS release; if the package cannot be found it returns "unknown".
     */
    private final String buildUserAgent() {
        String userAgent;
        try {
            userAgent = (new StringBuilder()).append("Acme Dialer-").append(this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName).append(" (").append(Build.MANUFACTURER).append("-").append(Build.MODEL).append(" SDK:").append(Build.VERSION.SDK_INT).append(" VR:").append(Build.VERSION.RELEASE).append(")").toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            userAgent = "unknown";
        }

        return userAgent;
    }

    /**
     * Serialises the snapshot sent over the WebSocket: number, telecom state, user agent,
     * direction, dealer number, creation time, per-call UUID and statusText. A JSONException is
     * rethrown unchecked through sneakyThrow.
     */
    private final String toJsonPayload() {
        try {
            return (new JSONObject()).put("number", this.number).put("state", this.telecomCall.getState()).put("platform_version", this.buildUserAgent()).put("direction", this.direction).put("dealer_number", this.dealerNumber).put("made_at", this.madeAt).put("gsm_uuid", this.callId).put("status", this.statusText()).toString();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Only the four states below act; any other state falls to default and does nothing here,
     * although onStateChanged still notifies listeners afterwards.
     */
    private final void handleState(int state) {
        switch (state) {
            case Call.STATE_DIALING: {
                this.direction = "outbound";
                // Listeners are notified without waiting for the socket, which opens later from a
                // background thread once the token is refreshed.
                this.renewTokenAndStartWebSocket();
                Iterator<WebSocketCall.CallListener> iterator = this.listeners.iterator();

                while (iterator.hasNext()) {
                    WebSocketCall.CallListener listener = iterator.next();
                    // During construction the list is still empty, so listeners added later get
                    // this event from addListener instead.
                    listener.onCallStarted(this, this.direction);
                }
                break;
            }
            case Call.STATE_RINGING: {
                this.direction = "inbound";
                this.renewTokenAndStartWebSocket();
                Iterator<WebSocketCall.CallListener> iterator = this.listeners.iterator();

                while (iterator.hasNext()) {
                    WebSocketCall.CallListener listener = iterator.next();
                    listener.onCallStarted(this, this.direction);
                }
                break;
            }
            case Call.STATE_ACTIVE:
                // Marks the call answered and pushes an updated snapshot, whose status is now
                // "in-progress"; if no socket exists yet, nothing is sent.
                this.answered = true;
                if (this.ws != null) {
                    this.ws.send(this.toJsonPayload());
                }
                break;
            case Call.STATE_DISCONNECTED: {
                if (this.ws != null) {
                    // Closes with the normal-closure code 1000 before listeners are told the call
                    // disconnected.
                    this.ws.close(1000, "Call Ended");
                }

                Iterator<WebSocketCall.CallListener> iterator = this.listeners.iterator();

                while (iterator.hasNext()) {
                    WebSocketCall.CallListener listener = iterator.next();
                    listener.onDisconnected(this);
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * Proceeds only for a logged-in user with a stored email, a number longer than six characters
     * and a call on the selected SIM. For example, a five-digit short code is skipped. With an
     * empty or null access token nothing further happens.
     */
    private final void renewTokenAndStartWebSocket() {
        if (prefs.getBoolean(R.string.logged_in) && prefs.getString(R.string.email) != null && this.number.length() > 6) {
            if (!this.viaSelectedSim) {
                Timber.i("Call coming through non-selected SIM. Won't be registered");
            } else {
                Timber.i("Checking if token needs to be refreshed");
                String token = prefs.getSecureString(R.string.access_token);
                if (!"".equals(token) && token != null) {
                    Timber.i("Refreshing token...");
                    (new Thread(new Runnable() {
                        @Override
                        public final void run() {
                            try {
                                // The refreshing flag lives on CrmClient's companion and is shared
                                // by every call; a call that finds a refresh under way waits for
                                // it and then opens its socket without refreshing again.
                                if (CrmClient.Companion.isRefreshingToken()) {
                                    // Another call is already refreshing the token: wait for it to finish
                                    while (CrmClient.Companion.isRefreshingToken()) {
                                        Thread.sleep(1000L);
                                    }

                                    WebSocketCall.this.openWebSocket();
                                    return;
                                }

                                CrmClient.Companion.setRefreshingToken(true);
                                // The flag is cleared on both success and error, so later calls
                                // never wait on it indefinitely.
                                crmClient.refreshToken(new CrmClient.ResultCallback() {
                                    @Override
                                    public void onSuccess(byte[] response) {
                                        Timber.i("Token renewed, attempting to start WebSocket");
                                        CrmClient.Companion.setRefreshingToken(false);
                                        WebSocketCall.this.openWebSocket();
                                    }

                                    @Override
                                    public void onError(NetworkError error) {
                                        // No socket is opened for this call; the teardown in
                                        // onCallDestroyed can still post it if its conditions
                                        // hold.
                                        Timber.e("Error refreshing token. WS Won't be opened.");
                                        CrmClient.Companion.setRefreshingToken(false);
                                    }
                                });
                            } catch (Throwable thrown) {
                                throw sneakyThrow(thrown);
                            }
                        }
                    })).start();
                }
            }
        } else {
            Timber.i("Not logged in, won't start WebSocket");
        }

    }

    /**
     * Requires an access token and that no call is currently being saved by the socket listener. A
     * previous socket's listener is stopped first. A new socket then opens with a bearer
     * Authorization header and a fresh CallSocketListener holding a TokenRenewalAction, which lets
     * the listener rerun this call's token refresh. The snapshot is sent at once; OkHttp queues
     * messages until the socket opens.
     */
    private final void openWebSocket() {
        String token = prefs.getSecureString(R.string.access_token);
        if (token != null && !CallSocketListener.Companion.isCallBeingSaved()) {
            if (this.ws != null) {
                this.wsListener.stop();
            }

            this.ws = this.httpClient.newWebSocket((new Request.Builder()).url(this.wsUrl).addHeader("Authorization", "Bearer " + token).build(), this.wsListener = new CallSocketListener(new TokenRenewalAction(this)));
            this.ws.send(this.toJsonPayload());
        } else {
            Timber.i("Call already being saved or null access token. Won't open WS.");
        }

    }

    /**
     * If the call already has a direction, onCallStarted is replayed at once, so listeners added
     * after construction still learn that the call started.
     */
    public final void addListener(WebSocketCall.CallListener listener) {
        this.listeners.add(listener);
        if (!"".equals(this.direction)) {
            listener.onCallStarted(this, this.direction);
        }

    }

    public final void answer() {
        Timber.i("Answering call");
        this.telecomCall.answer(VideoProfile.STATE_AUDIO_ONLY);
    }

    public final void disconnect() {
        Timber.i("Disconnecting call");
        this.telecomCall.disconnect();
    }

    /**
     * Playing and then immediately stopping produces one short DTMF tone.
     */
    public final void playDtmf(char dtmfChar) {
        this.telecomCall.playDtmfTone(dtmfChar);
        this.telecomCall.stopDtmfTone();
    }

    @Override
    public void onCallDestroyed(Call call) {
        // Shutting down the dispatcher's executor stops this call's OkHttp client from running
        // further asynchronous work.
        if (!this.ended) {
            Timber.i("Call (" + call + ") destroyed: removing listeners/callback");
            this.ended = true;
            this.httpClient.dispatcher().executorService().shutdown();
            // Removing entries inside this loop is allowed because the copy-on-write iterator
            // walks a snapshot.
            Iterator<WebSocketCall.CallListener> iterator = this.listeners.iterator();

            while (iterator.hasNext()) {
                WebSocketCall.CallListener listener = iterator.next();
                this.removeListener(listener);
            }

            this.telecomCall.unregisterCallback(this);
            // These are the same conditions as in renewTokenAndStartWebSocket, plus the socket
            // listener has not already saved the call; the direct post below covers calls the
            // socket never saved.
            if (prefs.getBoolean(R.string.logged_in) && !CallSocketListener.Companion.isCallSaved() && this.viaSelectedSim && this.number.length() > 6) {
                // Without a token the user is marked logged out and a centered short toast is
                // shown instead of posting.
                if (prefs.getSecureString(R.string.access_token) == null) {
                    prefs.setBoolean(R.string.logged_in, false);
                    Toast toast = Toast.makeText(this.context, "Estas offline. Por favor, logeate de nuevo.", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                } else {
                    Timber.i("Call ended too soon (?). Posting ");
                    if (this.wsListener != null) {
                        // Cancelling discards the socket at once rather than closing it
                        // gracefully.
                        this.ws.cancel();
                    }

                    String status;
                    if (this.answered) {
                        status = "completed";
                    } else {
                        status = "no-answer";
                    }

                    crmClient.postCall(this.number, this.buildUserAgent(), this.direction, this.madeAt, status, this.callId, null);
                }
            }

            CallManager callManager = CallManager.Companion.requireInstance();
            Boolean multipleCalls = null;
            if (callManager != null) {
                multipleCalls = callManager.hasMultipleCalls();
            }

            // The being-saved and saved flags are reset only when no other calls remain.
            if (!multipleCalls) {
                CallSocketListener.Companion.setCallBeingSaved(false);
                CallSocketListener.Companion.setCallSaved(false);
            }
        }

    }

    /**
     * This and the next three callbacks only log and notify every listener through onCallUpdated;
     * they do not touch the socket.
     */
    @Override
    public void onConferenceableCallsChanged(Call call, List conferenceableCalls) {
        Timber.v("call %s, conferenceable calls: %d", call, conferenceableCalls.size());
        Iterator<WebSocketCall.CallListener> iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            WebSocketCall.CallListener listener = iterator.next();
            listener.onCallUpdated(this);
        }

    }

    @Override
    public void onConnectionEvent(Call call, String event, Bundle extras) {
        Timber.v("Call: " + call + ", Event: " + event + ", Extras: " + extras);
        Iterator<WebSocketCall.CallListener> iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            WebSocketCall.CallListener listener = iterator.next();
            listener.onCallUpdated(this);
        }

    }

    @Override
    public void onDetailsChanged(Call call, Call.Details details) {
        Timber.v("Call details changed: details=" + details + " status " + this.statusText() + " direction " + this.direction);
        Iterator<WebSocketCall.CallListener> iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            WebSocketCall.CallListener listener = iterator.next();
            listener.onCallUpdated(this);
        }

    }

    @Override
    public void onPostDialWait(Call call, String remainingPostDialSequence) {
        Timber.v("Call post dial wait: remainingPostDialSequence=" + remainingPostDialSequence);
        Iterator<WebSocketCall.CallListener> iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            WebSocketCall.CallListener listener = iterator.next();
            listener.onCallUpdated(this);
        }

    }

    @Override
    public void onStateChanged(Call call, int newState) {
        // State handling runs first, so direction and answered are already updated when listeners
        // receive onCallUpdated.
        Timber.i("Call state changed: newState=" + newState + " status " + this.statusText() + " direction " + this.direction);
        this.handleState(newState);
        Iterator<WebSocketCall.CallListener> iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            WebSocketCall.CallListener listener = iterator.next();
            listener.onCallUpdated(this);
        }

    }

    public final void reject(boolean rejectWithMessage, String message) {
        Timber.i("Rejecting call");
        this.telecomCall.reject(rejectWithMessage, message);
    }

    public final void removeListener(WebSocketCall.CallListener listener) {
        this.listeners.remove(listener);
    }

    public final void toggleHold() {
        Timber.i("Toggling hold. Current state %s", this.telecomCall.getState());
        // Any state other than holding, including ringing or dialing, issues hold().
        if (this.telecomCall.getState() == Call.STATE_HOLDING) {
            this.telecomCall.unhold();
        } else {
            this.telecomCall.hold();
        }

    }

    public WebSocketCall(Call telecomCall, Context context) {
        super();
        this.telecomCall = telecomCall;
        this.context = context;
        this.listeners = new CopyOnWriteArrayList<>();
        // Pings every four seconds keep the socket alive and let OkHttp detect a dead connection.
        this.httpClient = (new OkHttpClient.Builder()).pingInterval(4L, TimeUnit.SECONDS).build();
        this.wsUrl = CrmClient.Companion.getInstance(context).getWsUrl();
        // A random UUID per call identifies it in every payload and in the fallback post.
        this.callId = UUID.randomUUID();
        this.direction = "";
        Timber.i("WSCall created");
        prefs = AppPreferences.getInstance(context);
        crmClient = CrmClient.Companion.getInstance(context);
        this.madeAt = new Date();
        String simId = prefs.getString(R.string.pref_sim_select_key);
        SimUtils simManager = SimUtils.Companion.getInstance(context);
        boolean hasSim = simManager.hasSim(simId);
        // The local simId keeps the stale value, but because hasSim is false the call is treated
        // as going through the selected SIM.
        if (!hasSim) {
            prefs.setString(R.string.pref_sim_select_key, "");
        }

        boolean viaSelectedSim;
        if (!"".equals(simId) && hasSim) {
            // Compares the call's phone account id with the stored SIM id; missing details or a
            // missing account handle give null, which never matches a non-empty id.
            Call.Details details = telecomCall.getDetails();
            String accountId;
            if (details == null) {
                accountId = null;
            } else {
                PhoneAccountHandle accountHandle = details.getAccountHandle();
                if (accountHandle == null) {
                    accountId = null;
                } else {
                    accountId = accountHandle.getId();
                }
            }

            if (Objects.equals(accountId, simId)) {
                viaSelectedSim = true;
            } else {
                viaSelectedSim = false;
            }
        } else {
            viaSelectedSim = true;
        }

        this.viaSelectedSim = viaSelectedSim;
        String handleNumber;
        try {
            // Uses the handle's scheme-specific part, e.g. "tel:+15551234567" gives
            // "+15551234567"; with no handle, or on any exception, the fixed fallback string is
            // used.
            String schemeSpecificPart = "+34";
            if (this.telecomCall.getDetails().getHandle() != null) {
                schemeSpecificPart = this.telecomCall.getDetails().getHandle().getSchemeSpecificPart();
            }

            handleNumber = Objects.requireNonNull(schemeSpecificPart);
        } catch (Exception e) {
            Timber.w("Exception on handle.schemeSpecificPart");
            handleNumber = "+34";
        }

        this.number = handleNumber;
        this.formattedNumber = this.formatNumber(this.number);
        this.dealerNumber = prefs.getString(R.string.phone_number);
        // Registration and the initial handleState come last because handleState reads number,
        // viaSelectedSim and the static fields set above.
        telecomCall.registerCallback(this);
        this.handleState(telecomCall.getState());
    }

    // Entry point for TokenRenewalAction, which lives outside this class
    public static final void renewTokenAndStartWebSocket(WebSocketCall call) {
        call.renewTokenAndStartWebSocket();
    }

    /**
     * Opens the socket directly, skipping the login, SIM and token-refresh checks of
     * renewTokenAndStartWebSocket; openWebSocket still checks the token and the being-saved flag.
     */
    public static final void startWebSocket(WebSocketCall call) {
        call.openWebSocket();
    }

    /**
     * Holding or active map to "in-progress"; every other state, including dialing and
     * disconnected, reports "ringing".
     */
    private final String statusText() {
        int state = this.telecomCall.getState();
        String status;
        if (state == Call.STATE_HOLDING || state == Call.STATE_ACTIVE) {
            status = "in-progress";
        } else {
            status = "ringing";
        }

        return status;
    }

    public final String getDirection() {
        return this.direction;
    }

    public final String getFormattedNumber() {
        return this.formattedNumber;
    }

    public final String getNumber() {
        return this.number;
    }

    public final Call getTelecomCall() {
        return this.telecomCall;
    }

    // Rethrows any throwable, checked ones included, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At call sites T is inferred as an unchecked type, so no checked exception has to be
        // declared; the erased cast never fails, and the return type only lets callers write
        // throw.
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * onCallStarted carries the direction once it is known, onCallUpdated follows every state or
     * details change, and onDisconnected fires when the call reaches STATE_DISCONNECTED.
     */
    public interface CallListener {
        void onCallStarted(WebSocketCall call, String direction);

        void onCallUpdated(WebSocketCall call);

        void onDisconnected(WebSocketCall call);
    }
}
