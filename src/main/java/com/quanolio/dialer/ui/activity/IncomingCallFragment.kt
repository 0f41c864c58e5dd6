/*
 * Shows the screen for an incoming call. onCreate captures CallManager's pending and active calls
 * and, on one device model only, starts the default ringtone. onCreateView shows one of three
 * child answer controls. The ActionListener methods answer, reject, hold or end calls, stop the
 * ringtone and then tell the listener either to show the ongoing call or to end. Caller details
 * come first from device contacts and then from the companion's CRM lookup, which fills in the
 * name and a vehicle card through chained CrmClient callbacks.
 */
package com.quanolio.dialer.ui.activity

import android.app.KeyguardManager
import android.content.Context
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.calls.CallManager
import app.calls.WebSocketCall
import com.quanolio.dialer.App
import com.quanolio.dialer.R
import com.quanolio.dialer.ui.activity.CallActivity.Companion.CallAction
import app.crm.CrmClient
import app.databinding.FragmentIncomingCallBinding
import app.dialer.ActionListener
import app.dialer.ContactTextUtils
import app.dialer.ContactUtils
import app.dialer.ListenerFragment
import app.dialer.SimUtils
import app.dialer.SmsLauncher
import timber.log.Timber
import network.NetworkError
import kotlin.text.Charsets
import org.json.JSONArray
import org.json.JSONException
import app.vehicle.VehicleInfo

class IncomingCallFragment : ListenerFragment(), ActionListener {
    /**
     * Non-null only between onCreateView and onDestroyView. Reading binding outside that window
     * throws.
     */
    private var _binding: FragmentIncomingCallBinding? = null
    private val binding get() = _binding!!

    private lateinit var keyguardManager: KeyguardManager
    private lateinit var callList: CallManager
    private lateinit var simManager: SimUtils

    /**
     * Both are read once, in onCreate. Later changes in CallManager are not reflected here.
     */
    private var incomingCall: WebSocketCall? = null
    private var activeCall: WebSocketCall? = null

    /**
     * Set only when isDra21Model is true, so on every other model it stays null.
     */
    private var ringtone: Ringtone? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("IncomingCallFragment created. savedInstanceState: %s", savedInstanceState?.toString() ?: "null")

        keyguardManager = requireActivity().getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        callList = CallManager.getInstance(requireContext())
        simManager = SimUtils.getInstance(requireContext())

        // incomingCall takes CallManager.pendingCall and is the call answered or rejected here.
        // activeCall takes CallManager.activeCall, the other call that is ended or put on hold.
        incomingCall = callList.pendingCall
        activeCall = callList.activeCall

        if (isDra21Model) {
            val defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            ringtone = RingtoneManager.getRingtone(context, defaultUri)
            ringtone?.play()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = FragmentIncomingCallBinding.inflate(inflater, container, false)

        // All three child fragments are looked up in the inflated layout. Each one is hidden
        // first, so afterwards exactly one is visible.
        val flingFragment = childFragmentManager.findFragmentById(R.id.fling_fragment)
        val twoButtonFragment = childFragmentManager.findFragmentById(R.id.two_button_fragment)
        val threeButtonFragment = childFragmentManager.findFragmentById(R.id.multiple_call_fragment)

        listOf(flingFragment, twoButtonFragment, threeButtonFragment).forEach {
            childFragmentManager.beginTransaction().hide(it!!).commitAllowingStateLoss()
        }

        // An active call is checked before the lock state. With another call in progress, the
        // three-button control appears even on a locked device. Otherwise a locked device gets the
        // fling control and an unlocked one gets the two buttons.
        if (activeCall != null) {
            childFragmentManager.beginTransaction().show(threeButtonFragment!!).commitAllowingStateLoss()
        } else if (keyguardManager.isDeviceLocked) {
            childFragmentManager.beginTransaction().show(flingFragment!!).commitAllowingStateLoss()
        } else {
            childFragmentManager.beginTransaction().show(twoButtonFragment!!).commitAllowingStateLoss()
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs after onCreateView has set _binding, which both this line and bindCallInfo rely on.
        binding.buttonMessage.setOnClickListener { onDeclineWithMessageClick(it) }
        bindCallInfo()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment holds no views after its view is destroyed.
        _binding = null
    }

    override fun onDestroy() {
        // Stops the own ringtone also when the caller hangs up before an answer.
        ringtone?.stop()
        super.onDestroy()
    }

    /**
     * A device contact's name wins. With no contact, the formatted number is shown first and the
     * CRM lookup may replace it. With a contact, null is passed as the name view, so only the car
     * card is filled.
     */
    private fun bindCallInfo() {
        incomingCall?.let { call ->
            val contact = ContactUtils.lookupContact(requireContext(), call.number)
            if (contact != null) {
                binding.textCaller.text = contact.name
            } else {
                binding.textCaller.text = call.formattedNumber
            }

            // initialize is called before normalize. The CRM lookup runs only when normalize
            // returns a non-null number.
            ContactTextUtils.initialize(requireContext())
            val normalizedNumber = ContactTextUtils.normalize(call.number)
            normalizedNumber?.let { number ->
                val client = CrmClient.getInstance()!!
                lookupNumberContact(
                    client,
                    number,
                    if (contact != null) null else binding.textCaller,
                    binding.carCardImage,
                    binding.carCardText
                )
            }
        }

        // Compared to true so that a null isMultiSim counts as single SIM.
        if (simManager.isMultiSim == true) {
            val call = incomingCall
            if (call != null) {
                binding.textSim.setVisibility(View.VISIBLE)
                // The SIM label is resolved from the account handle of the underlying telecom
                // call.
                val phoneAccountHandle = call.telecomCall!!.details.accountHandle
                binding.textSim.text = "SIM: ${simManager.getAccountLabel(phoneAccountHandle)}"
            }
        }
    }

    /**
     * Rejects the call, opens an SMS with the call-me-later text to the caller's number, then
     * stops the ringtone and ends through the listener.
     */
    private fun onDeclineWithMessageClick(view: View) {
        incomingCall?.reject(false, "")
        // With no incoming call, the SMS goes to an empty number.
        SmsLauncher.launch(requireContext(), incomingCall?.number ?: "", getString(R.string.call_me_later_message))
        stopRingtoneAndDecline()
    }

    override fun answer() {
        incomingCall?.answer()
        stopRingtoneAndAccept()
    }

    override fun reject() {
        incomingCall?.reject(false, "")
        stopRingtoneAndDecline()
    }

    /**
     * Unlike the other actions, this one does not call the listener. The screen switch is left to
     * CallActivity.onDisconnected once the disconnect of activeCall is reported.
     */
    override fun endActiveAndAccept() {
        incomingCall?.answer()
        // Set before disconnecting activeCall so onDisconnected sees it; there it takes the default
        // branch.
        CallActivity.setPendingAction(CallAction.END_AND_ACCEPT_FROM_METHOD)
        activeCall?.disconnect()
        ringtone?.stop()
    }

    /**
     * Rejects only the waiting call and goes back to the ongoing screen. activeCall is left as it
     * is.
     */
    override fun declineWaitingCall() {
        incomingCall?.reject(false, "")
        stopRingtoneAndAccept()
    }

    /**
     * The flag stays set until the next onDisconnected. There it selects the branch that shows the
     * ongoing screen, then the incoming one, and unholds another held call.
     */
    override fun holdActiveAndAccept() {
        activeCall?.toggleHold()
        CallActivity.setPendingAction(CallAction.HOLD_AND_ACCEPT_FROM_METHOD)
        incomingCall?.answer()
        stopRingtoneAndAccept()
    }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
    }

    /**
     * isDra21Model is checked first, so ringtone!! is reached only on the model where onCreate
     * created the ringtone.
     */
    private fun stopRingtoneAndDecline() {
        if (isDra21Model && ringtone!!.isPlaying) {
            ringtone!!.stop()
        }
        listener.endCall()
    }

    private fun stopRingtoneAndAccept() {
        if (isDra21Model && ringtone!!.isPlaying) {
            ringtone!!.stop()
        }
        listener.showOngoingCall()
    }

    /**
     * Takes the views as parameters, so it can be called without a fragment instance.
     */
    companion object ContactInfoLoader {
        private val isDra21Model = Build.MODEL == "DRA-L21"

        private fun loadCarInfo(
            crmClient: CrmClient,
            carInfo: VehicleInfo,
            carCardImage: ImageView,
            carCardText: TextView
        ) {
            // Fetching happens only when neither appraisal nor computed is set. If either is
            // already present, the card binds at once. Otherwise the sale-lead request may fill
            // computed, and its Runnable starts fetchAppraisal, which may fill appraisal and binds
            // the card.
            if (carInfo.appraisal == null && carInfo.computed == null) {
                carInfo.vehicleId?.let { id ->
                    crmClient.getSaleLeadByClientId(
                        id,
                        object : CrmClient.ResultCallback {
                            override fun onSuccess(data: ByteArray) {
                                try {
                                    // Only the first object of the response array is used. A
                                    // malformed body or an empty array throws JSONException, which
                                    // is swallowed, leaving computed unset.
                                    val json = JSONArray(String(data, Charsets.UTF_8)).getJSONObject(0)
                                    carInfo.setComputed(json)
                                } catch (e: JSONException) { /* Ignore */ }
                            }
                            override fun onError(error: NetworkError) {
                                Timber.e(error)
                            }
                        },
                        Runnable {
                            fetchAppraisal(crmClient, carInfo, carCardImage, carCardText)
                        }
                    )
                }
            } else {
                bindCarCard(carInfo, carCardImage, carCardText)
            }
        }

        private fun fetchAppraisal(
            crmClient: CrmClient,
            carInfo: VehicleInfo,
            carCardImage: ImageView,
            carCardText: TextView
        ) {
            // Reached only from inside carInfo.vehicleId?.let.
            val id = carInfo.vehicleId!!
            // The success handler binds the card whether or not parsing succeeded, so a failed
            // parse still shows whatever carInfo already holds.
            crmClient.getAppraisalLeadByClientId(
                id,
                object : CrmClient.ResultCallback {
                    override fun onSuccess(data: ByteArray) {
                        try {
                            val json = JSONArray(String(data, Charsets.UTF_8)).getJSONObject(0)
                            carInfo.setAppraisal(json)
                        } catch (e: JSONException) { /* Ignore */ }
                        // bindCarCard is called both here and from the Runnable below.
                        bindCarCard(carInfo, carCardImage, carCardText)
                    }
                    override fun onError(error: NetworkError) {
                        Timber.e(error)
                    }
                },
                Runnable {
                    bindCarCard(carInfo, carCardImage, carCardText)
                }
            )
        }

        private fun bindCarCard(
            carInfo: VehicleInfo,
            carCardImage: ImageView,
            carCardText: TextView
        ) {
            // bindView receives carInfo with whichever of appraisal and computed were set by the
            // requests.
            carInfo.bindView(carCardImage, carCardText)
        }

        fun lookupNumberContact(client: CrmClient, phone: String, contactNameView: TextView?, carCardImageView: ImageView?, carCardTextView: TextView?) {
            // binder returns true when App already has the phone. In that case it sets the name
            // and starts loading car info; otherwise it changes nothing.
            val binder = {
                if (App.contains(phone)) {
                    val carInfo = App.lookup(phone)
                    val carInfoName = carInfo.name
                    contactNameView?.let { view ->
                        if (carInfoName != null) {
                            // An empty name shows a placeholder and a null name leaves the view
                            // untouched. Either way the text passes through truncate with a limit
                            // of 50.
                            val safeName = if (carInfoName.isEmpty()) "(Sin nombre)" else carInfoName
                            view.text = ContactTextUtils.truncate(safeName, 50)
                        }
                    }
                    // The car card is loaded only when both views are given.
                    if (carCardImageView != null && carCardTextView != null) {
                        loadCarInfo(client, carInfo, carCardImageView, carCardTextView)
                    }
                    true
                } else {
                    false
                }
            }

            if (!binder()) {
                // On success the response body is not read. binder is simply run again against
                // App, and if the phone is still absent, nothing is shown.
                client.getClientByPhone(phone, object : CrmClient.ResultCallback {
                    override fun onSuccess(data: ByteArray) {
                        binder()
                    }
                    override fun onError(error: NetworkError) {
                        Timber.e(error)
                    }
                })
            }
        }
    }
}
