package app.dialer

import android.content.Context
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import com.quanolio.dialer.R

/**
 * The phone's SIMs as Telecom's call-capable phone accounts (reading them needs READ_PHONE_STATE).
 */
class SimUtils private constructor(private val context: Context) {
    private val telecomManager = context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager

    val phoneAccounts: List<PhoneAccountHandle>
        get() = telecomManager.callCapablePhoneAccounts

    val isMultiSim: Boolean
        get() = phoneAccounts.size > 1

    /** A call can be moved to another SIM only when there is one. */
    val isSimChangeAllowed: Boolean
        get() = isMultiSim

    fun hasSim(accountId: String?): Boolean = phoneAccounts.any { it.id == accountId }

    fun getAccountLabel(handle: PhoneAccountHandle?): String =
        telecomManager.getPhoneAccount(handle)?.label?.toString() ?: ""

    /** Both "" (written by WebSocketCall for a missing SIM) and the preference default mean "both SIMs". */
    fun isDefaultValue(prefValue: String?): Boolean =
        prefValue.isNullOrEmpty() || prefValue == context.getString(R.string.pref_sim_select_default_value)

    companion object {
        @Volatile
        private var instance: SimUtils? = null

        fun getInstance(context: Context): SimUtils =
            instance ?: synchronized(this) {
                instance ?: SimUtils(context.applicationContext).also { instance = it }
            }
    }
}
