/*
 * Client for the CRM's HTTP API, built as one shared instance through getInstance(context). Every
 * call goes through request and post, which build the URL from baseUrl each time and add a bearer
 * header from the stored access token when asked. Then send queues the call on OkHttp and turns
 * transport failures and non-2xx replies into a NetworkError. Finally deliver hands the outcome to
 * the main thread, where it logs errors that have no callback and then runs an optional done step.
 * login and refreshToken write the access token that the authenticated calls read, so login has to
 * succeed before those calls carry a token.
 */
package app.crm

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.dialer.AppPreferences
import app.dialer.JwtUtils
import app.vehicle.VehicleInfo
import com.quanolio.dialer.App
import com.quanolio.dialer.R
import logging.AppLog
import network.NetworkError
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.util.Date
import java.util.UUID

/**
 * The app's client of the CRM's HTTP API. The base URL is the setting crm_base_url (a pref, else
 * the string resource); the call WebSocket and the MFA page are served under it too. Replies reach
 * the callbacks on the main thread.
 */
class CrmClient private constructor(context: Context) {
    /**
     * Every reply ends in one of these two calls on the main thread. On a non-2xx reply onError
     * carries the status, body bytes and headers. On a transport failure it carries an empty
     * response and the exception.
     */
    interface ResultCallback {
        fun onSuccess(response: ByteArray)
        fun onError(error: NetworkError)
    }

    /**
     * The application context is kept because the instance lives in the companion for the life of
     * the process.
     */
    private val context: Context = context.applicationContext
    private val prefs = AppPreferences.getInstance(this.context)
    private val http = OkHttpClient()
    /**
     * deliver posts through this main-looper handler, so callbacks can touch views directly.
     */
    private val main = Handler(Looper.getMainLooper())

    /**
     * Read again on every call, so a changed pref takes effect from the next request. A missing
     * trailing slash is added, so a base ending in "crm" becomes "crm/", "api/login" joins
     * cleanly, and wsUrl ends in "crm/ws".
     */
    val baseUrl: String
        get() = (prefs.getString(R.string.crm_base_url_key) ?: context.getString(R.string.crm_base_url)).let { if (it.endsWith("/")) it else "$it/" }

    val wsUrl: String
        get() = baseUrl + "ws"

    /** On success stores the access token, the account values and the MFA token that was used, and sends the stored push token. */
    fun login(callback: ResultCallback, user: String, password: String, loginToken: String?, mfaToken: String?, captchaToken: String?) {
        // putOpt leaves out each token that is null, so a first attempt sends only email and
        // password.
        val body = JSONObject().put("email", user).put("password", password)
            .putOpt("login_token", loginToken).putOpt("mfa_token", mfaToken).putOpt("captcha_token", captchaToken)
        send(post("api/login", body, false), object : ResultCallback {
            override fun onSuccess(response: ByteArray) {
                // user_id is read from the decoded token payload. If that claim is missing,
                // getString throws before logged_in is set.
                val token = JSONObject(String(response)).getString("token")
                prefs.setSecureString(R.string.access_token, token)
                prefs.setString(R.string.user_id, JwtUtils.parser.decodePayload(token).getString("user_id"))
                prefs.setString(R.string.email, user)
                prefs.setSecureString(R.string.password, password)
                // The stored MFA token is overwritten only when one was sent, so a later login
                // without one keeps the earlier value.
                if (mfaToken != null) prefs.setSecureString(R.string.mfa_token, mfaToken)
                prefs.setBoolean(R.string.logged_in, true)
                // The push token is sent only when one is already stored. Its request has no
                // callback, so a failure only reaches the error log.
                prefs.getSecureString(R.string.fcm_token)?.let { updateFcmToken(it) }
                callback.onSuccess(response)
            }

            override fun onError(error: NetworkError) = callback.onError(error)
        })
    }

    /** Replaces the stored access token with a fresh one. */
    fun refreshToken(callback: ResultCallback) {
        // Sent with the current token and an empty JSON object as the body. Only the "token" field
        // of the reply is kept.
        send(post("api/token/refresh", JSONObject(), true), object : ResultCallback {
            override fun onSuccess(response: ByteArray) {
                prefs.setSecureString(R.string.access_token, JSONObject(String(response)).getString("token"))
                callback.onSuccess(response)
            }

            override fun onError(error: NetworkError) = callback.onError(error)
        })
    }

    /** Fetches the reCAPTCHA site key and hands it to [onSiteKey]. */
    fun getCaptchaSiteKey(onSiteKey: (Any) -> Any?) {
        // Unauthenticated GET. On error the failure is only logged and onSiteKey is never called.
        send(request("api/captcha", false).build(), object : ResultCallback {
            override fun onSuccess(response: ByteArray) {
                onSiteKey(JSONObject(String(response)).getString("site_key"))
            }

            override fun onError(error: NetworkError) = AppLog.logError(error)
        })
    }

    fun postPhoneNumber(phone: String, callback: ResultCallback?) {
        // The number is stored before the request, so it stays stored even if the post fails.
        // postCall later reads it as dealer_number.
        prefs.setString(R.string.phone_number, phone)
        send(post("api/users/me/phone", JSONObject().put("phone", phone), true), callback)
    }

    /** Registers the client (or, when the CRM has none, a record with no id) in App before onSuccess. */
    fun getClientByPhone(phone: String, callback: ResultCallback) {
        // HttpUrl encodes the phone as a query parameter, so characters such as a leading "+"
        // reach the server intact.
        val url = (baseUrl + "api/clients").toHttpUrl().newBuilder().addQueryParameter("phone", phone).build()
        // request("") only supplies the auth header. Its URL is replaced by the one carrying the
        // query.
        send(request("", true).url(url).build(), object : ResultCallback {
            override fun onSuccess(response: ByteArray) {
                val json = JSONObject(String(response))
                App.register(VehicleInfo(json.getString("_id"), json.optString("name", null), phone))
                callback.onSuccess(response)
            }

            override fun onError(error: NetworkError) {
                // Only 404 counts as "no such client". Any other error goes to onError unchanged.
                if (error.response.statusCode != 404) return callback.onError(error)
                App.register(VehicleInfo(null, null, phone))
                // On 404, onSuccess receives the 404 response body, not a client JSON.
                callback.onSuccess(error.response.data)
            }
        })
    }

    /** The reply is the new client as JSON with its "_id". */
    fun createClient(phone: String, name: String?, callback: ResultCallback) {
        send(post("api/clients", JSONObject().put("phone", phone).putOpt("name", name), true), callback)
    }

    /** Opens the client's CRM page in the browser. */
    fun openClientInCrm(context: Context, clientId: String?, options: Bundle?) {
        // NEW_TASK lets this start from a context that is not an activity, such as a service or
        // the application.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(baseUrl + "clients/" + clientId)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent, options)
    }

    /** The reply is a JSON array of leads; [done] runs after the callback. */
    fun getSaleLeadByClientId(clientId: String, callback: ResultCallback, done: Runnable) {
        // done runs right after onSuccess or onError, in the same main-thread task.
        send(request("api/clients/$clientId/sale-leads", true).build(), callback, done)
    }

    fun getAppraisalLeadByClientId(clientId: String, callback: ResultCallback, done: Runnable) {
        send(request("api/clients/$clientId/appraisal-leads", true).build(), callback, done)
    }

    /** Posts a call record with the fields the call WebSocket sends. */
    fun postCall(number: String, userAgent: String, direction: String, madeAt: Date, status: String, callId: UUID, callback: ResultCallback?) {
        // made_at and gsm_uuid are put as objects, so JSONObject writes their toString forms as
        // strings.
        val body = JSONObject().put("number", number).put("platform_version", userAgent).put("direction", direction)
            .put("made_at", madeAt).put("status", status).put("gsm_uuid", callId)
            .put("dealer_number", prefs.getString(R.string.phone_number))
        send(post("api/calls", body, true), callback)
    }

    fun updateFcmToken(token: String) {
        // With no callback, deliver logs a failure and drops a success.
        send(post("api/users/me/fcm-token", JSONObject().put("token", token), true), null)
    }

    private fun request(path: String, auth: Boolean): Request.Builder {
        val builder = Request.Builder().url(baseUrl + path)
        // The token is read when the request is built, so a token stored by refreshToken is used
        // by every later request.
        return if (auth) builder.header("Authorization", "Bearer " + prefs.getSecureString(R.string.access_token)) else builder
    }

    private fun post(path: String, body: JSONObject, auth: Boolean): Request =
        request(path, auth).post(body.toString().toRequestBody("application/json".toMediaType())).build()

    /**
     * The call is asynchronous. OkHttp reports on its own thread, and both outcomes are forwarded
     * through deliver with the same done.
     */
    private fun send(request: Request, callback: ResultCallback?, done: Runnable? = null) {
        http.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = deliver(callback, null, NetworkError(NetworkError.Response.empty(), e), done)

            override fun onResponse(call: Call, response: Response) {
                // use closes the response after the body is read, whatever the status.
                val data = response.use { it.body!!.bytes() }
                // isSuccessful covers codes 200 to 299. Any other code becomes a NetworkError
                // holding the code, the body bytes and the headers.
                if (response.isSuccessful) deliver(callback, data, null, done)
                else deliver(callback, null, NetworkError(NetworkError.Response(response.code, data, response.headers.toMultimap()), null), done)
            }
        })
    }

    private fun deliver(callback: ResultCallback?, data: ByteArray?, error: NetworkError?, done: Runnable? = null) {
        main.post {
            if (error != null) {
                // An error with no callback is logged rather than lost.
                if (callback != null) callback.onError(error) else AppLog.logError(error)
            } else callback?.onSuccess(data!!)
            // Runs after either branch, so done fires once per request.
            done?.run()
        }
    }

    companion object {
        /**
         * Written and read inside the synchronized getInstance(context).
         */
        private var instance: CrmClient? = null

        /** Set while one call refreshes the token; other calls wait for it. */
        @Volatile
        var isRefreshingToken = false

        /**
         * The first call creates the instance. Later calls return it and ignore the context passed
         * in.
         */
        @Synchronized
        fun getInstance(context: Context): CrmClient = instance ?: CrmClient(context).also { instance = it }

        /**
         * Returns null until getInstance(context) has run once.
         */
        fun getInstance(): CrmClient? = instance
    }
}
