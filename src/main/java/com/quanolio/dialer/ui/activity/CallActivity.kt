package com.quanolio.dialer.ui.activity

import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.os.PowerManager
import android.telecom.Call
import android.telecom.CallAudioState
import android.view.ContextMenu
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import app.calls.CallManager
import app.calls.WebSocketCall
import com.quanolio.dialer.R
import androidx.appcompat.app.AppCompatActivity
import timber.log.Timber
import app.fragment.CallStateListener

/**
 * Hosts either the incoming or the ongoing call fragment, and listens both to CallManager and to
 * its child fragments.
 */
class CallActivity : AppCompatActivity(), WebSocketCall.CallListener, CallStateListener {
    private var wakeLock: PowerManager.WakeLock? = null
    private var callList: CallManager = CallManager.getInstance(this)
    /**
     * null means no call fragment has been placed yet, true means ongoing is shown, false means
     * incoming is shown. showCallFragment uses this to avoid replacing a fragment with one of the
     * same kind.
     */
    private var ongoingCallShown: Boolean? = null

    companion object {
        enum class CallAction {
            HOLD_AND_ACCEPT_FROM_METHOD,
            END_AND_ACCEPT_FROM_METHOD
        }

        /**
         * Static, so it outlives this instance. IncomingCallFragment sets it before answering, and
         * onDisconnected reads and clears it.
         */
        private var pendingAction: CallAction? = null
        /**
         * True from onCreate until endCallAndFinish or onDestroy.
         */
        var inForeground: Boolean = false

        fun setPendingAction(action: CallAction) {
            pendingAction = action
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("CallActivity created. savedInstanceState: %s", savedInstanceState?.toString() ?: "null")

        callList.addListener(this)

        inForeground = true
        setContentView(R.layout.call_container)

        window.addFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        )

        // The level is read by reflection at runtime. If the field is absent, getField throws
        // NoSuchFieldException and onCreate fails.
        val proxField = PowerManager::class.java.getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK")
        val proxLevel = proxField.getInt(null)

        val pm = getSystemService(POWER_SERVICE) as PowerManager
        wakeLock = pm.newWakeLock(proxLevel, localClassName)

        val audio = applicationContext.getSystemService(AUDIO_SERVICE) as AudioManager
        audio.mode = AudioManager.MODE_IN_CALL

        // Must follow newWakeLock, because acquireWakeLock dereferences wakeLock with !!.
        acquireWakeLock()

        // A fragment is picked here only when the activity was reordered to front. Otherwise it is
        // placed later from listener callbacks.
        if ((intent.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            // Without a pending call the ongoing-call screen is shown
            val showOngoing = callList.pendingCall?.let { it.direction == "outbound" } ?: true
            // An outbound pending call gets the ongoing screen; an inbound one gets the incoming
            // screen.
            showCallFragment(showOngoing)
        }
    }

    private fun acquireWakeLock() {
        if (!wakeLock!!.isHeld) {
            // The timeout is 400 * 60 * 1000 = 24,000,000 ms, or 400 minutes, so the lock lapses
            // by itself if never released.
            wakeLock!!.acquire(400 * 60 * 1000L)
        }
    }

    private fun releaseWakeLock() {
        if (wakeLock!!.isHeld) {
            wakeLock!!.release()
        }
    }

    override fun onDestroy() {
        // A screen destroyed mid-call (rotation, system kill) stops listening, lets go of its lock,
        // and no longer counts as shown, so the next call opens a screen again.
        callList.removeListener(this)
        releaseWakeLock()
        inForeground = false
        super.onDestroy()
    }

    private fun endCallAndFinish() {
        // Released before finishing so the proximity lock does not outlive the screen.
        releaseWakeLock()
        inForeground = false
        finishAndRemoveTask()
    }

    private fun showCallFragment(isOngoing: Boolean) {
        val tx = supportFragmentManager.beginTransaction()
        // The two branches are exclusive. Each replaces only when nothing or the other kind is
        // showing, and incoming is placed only while CallManager has a pending call.
        if (isOngoing && (ongoingCallShown == null || ongoingCallShown == false)) {
            tx.replace(R.id.call_container, OngoingCallFragment(), "ongoing_call_fragment")
            ongoingCallShown = true
        }
        if (!isOngoing && callList.pendingCall != null) {
            if (ongoingCallShown == null || ongoingCallShown == true) {
                tx.replace(R.id.call_container, IncomingCallFragment(), "incoming_call_fragment")
                ongoingCallShown = false
            }
        }
        // Commits even when neither branch added an operation.
        tx.commitAllowingStateLoss()
    }

    // --- CallStateListener methods
    override fun showOngoingCall() {
        showCallFragment(true)
    }

    override fun endCall() {
        endCallAndFinish()
    }
    // --- end CallStateListener

    override fun onDisconnected(call: WebSocketCall) {
        // When the last call is gone, the screen closes and then the held call, if any, is
        // resumed.
        if (CallManager.getCalls().isEmpty()) {
            endCallAndFinish()
            val held = CallManager.getInstance(applicationContext).heldCall
            held?.telecomCall?.unhold()
        } else if (pendingAction == CallAction.HOLD_AND_ACCEPT_FROM_METHOD) {
            // Ongoing goes first, then incoming. The second replace happens only while a
            // pending call exists.
            showCallFragment(true)
            showCallFragment(false)
            // Resumes the first other call that is on hold. The disconnected call is
            // excluded by number.
            val held = CallManager.getCalls()
                .filter { it.number != call.number && it.telecomCall!!.state == Call.STATE_HOLDING }
                .toList()
            if (held.isNotEmpty()) {
                held[0].telecomCall?.unhold()
            }
        } else {
            // Also reached for END_AND_ACCEPT_FROM_METHOD, which is not tested above.
            showCallFragment(true)
            val ongoing = CallManager.getInstance(applicationContext).pendingCall
            if (ongoing?.direction == "inbound") {
                showCallFragment(false)
            }
            val held = CallManager.getInstance(applicationContext).heldCall
            held?.telecomCall?.unhold()
        }
        pendingAction = null
    }

    override fun onCreateContextMenu(contextMenu: ContextMenu?, view: View?, contextMenuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo)
        val inflater = menuInflater
        inflater.inflate(R.menu.devices_menu, contextMenu)

        val menuItems = getMenuItems(contextMenu!!)

        for (item in menuItems) {
            when (item.itemId) {
                R.id.opt_ROUTE_BLUETOOTH -> item.title = getString(R.string.bluetooth)
                R.id.opt_ROUTE_EARPIECE -> item.title = getString(R.string.device)
                R.id.opt_ROUTE_SPEAKER -> item.title = getString(R.string.speaker)
            }

            // Re-evaluated for each item; the current route comes from
            // OngoingCallFragment.currentInstance.
            val checkedItem = findCheckedRouteItem(contextMenu)

            if (checkedItem != null && item.itemId == checkedItem.itemId) {
                // Appends a check mark (U+2713) to the title of the active route.
                item.title = item.title.toString() + " " + '\u2713'
            }
        }
    }

    override fun onContextItemSelected(menuItem: MenuItem): Boolean {
        val fragment = OngoingCallFragment.currentInstance
        when (menuItem.itemId) {
            R.id.opt_ROUTE_BLUETOOTH -> fragment.onAudioRouteClicked(fragment.view, CallAudioState.ROUTE_BLUETOOTH)
            R.id.opt_ROUTE_EARPIECE -> fragment.onAudioRouteClicked(fragment.view, CallAudioState.ROUTE_EARPIECE)
            R.id.opt_ROUTE_SPEAKER -> fragment.onAudioRouteClicked(fragment.view, CallAudioState.ROUTE_SPEAKER)
            else -> return super.onContextItemSelected(menuItem)
        }
        // Returning true marks the selection as consumed; unknown ids fall through to super.
        return true
    }

    override fun onCallStarted(call: WebSocketCall, direction: String) {
        showCallFragment(direction == "outbound")
    }

    override fun onBackPressed() {
        // Intentionally disabled
    }

    override fun onCallUpdated(call: WebSocketCall) {
        // Not implemented
    }

    private fun getMenuItems(menu: Menu): MutableList<MenuItem> {
        val items = mutableListOf<MenuItem>()
        for (i in 0 until menu.size()) {
            items.add(menu.getItem(i))
        }
        return items
    }

    private fun findCheckedRouteItem(menu: Menu): MenuItem? {
        val routeIdMap = mapOf(
            CallAudioState.ROUTE_BLUETOOTH to R.id.opt_ROUTE_BLUETOOTH,
            CallAudioState.ROUTE_EARPIECE to R.id.opt_ROUTE_EARPIECE,
            CallAudioState.ROUTE_SPEAKER to R.id.opt_ROUTE_SPEAKER
        )

        val currentRoute = OngoingCallFragment.currentInstance.inCallService.getCallAudioState().getRoute()
        // Routes other than the three mapped ones give null, so no item is checked.
        val checkedId = routeIdMap[currentRoute]

        return getMenuItems(menu).firstOrNull { checkedId != null && it.itemId == checkedId }
    }
}
