package app.websocket

import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * Listens on one call's CRM WebSocket. The CRM is saving the call once the socket is open and has
 * saved it when it says so; a refused token (HTTP 401 on the handshake) runs [onRenew], which
 * refreshes the token and opens a new socket. After stop() nothing is acted on.
 */
class CallSocketListener(private val onRenew: () -> Unit) : WebSocketListener() {
    @Volatile
    private var stopped = false

    fun stop() {
        stopped = true
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        if (!stopped) isCallBeingSaved = true
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        if (!stopped && JSONObject(text).optString("event") == "saved") isCallSaved = true
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        if (!stopped && response?.code == 401) onRenew()
    }

    companion object {
        /** Process-wide: a call's socket is up, so no other socket is opened until the calls end. */
        @Volatile
        var isCallBeingSaved = false

        /** Process-wide: the CRM saved the call through the socket; reset when the calls end. */
        @Volatile
        var isCallSaved = false
    }
}
