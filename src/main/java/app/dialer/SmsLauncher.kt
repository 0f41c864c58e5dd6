package app.dialer

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens the SMS composer for a number with a prefilled body. */
class SmsLauncher {
    companion object {
        fun launch(context: Context, number: String, body: String) {
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(number)))
            intent.putExtra("sms_body", body)
            context.startActivity(intent)
        }
    }
}
