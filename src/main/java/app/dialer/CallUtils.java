/*
 * Starts outgoing phone calls and voicemail calls through ACTION_CALL intents. placeCall rejects
 * blank numbers, builds the tel: URI and chooses a phone account: the one passed in, else the
 * default outgoing account, else the user picks one in a SIM selection dialog. Both methods catch
 * SecurityException, which the system throws when the call permission is missing.
 */
package app.dialer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.quanolio.dialer.R;

import app.fragment.SimSelectionDialog;
import logging.AppLog;

public abstract class CallUtils {
    public static void placeCall(Context context, String number, PhoneAccountHandle account) {
        AppLog.info("Trying to call: %s", number);
        // Only these three exact strings count as empty; any other text goes on to the intent.
        if (number.equals("") || number.equals("tel:") || number.equals("tel: "))
        {
            AppLog.error("Empty number - couldn't call %s", number);
            Toast.makeText(context, context.getText(R.string.call_error), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            PhoneAccountHandle defaultPhoneAcc = telecomManager.getDefaultOutgoingPhoneAccount("tel");
            // A raw '#' would end the URI and start a fragment, so numbers that contain it are
            // URI-encoded; other numbers are appended as they are.
            String uriNumber = number.contains("#") ? ("tel: " + Uri.encode(number)) : ("tel: " + number);
            Intent intent = new Intent("android.intent.action.CALL", Uri.parse(uriNumber));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("com.android.phone.force.slot", true);
            // A SIM must be asked for only when the caller passed no account and no default
            // outgoing account exists.
            boolean askForSim = (account == null && defaultPhoneAcc == null);
            if (!askForSim) {
                Toast.makeText(context, context.getText(R.string.call_starting), Toast.LENGTH_SHORT).show();
                // An explicit account takes priority over the default one.
                intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, account == null ? defaultPhoneAcc : account);
                context.startActivity(intent);
            } else {
                SimSelectionDialog simDialog = new SimSelectionDialog(intent, telecomManager);
                // The dialog takes the prepared intent and the TelecomManager, so the call starts
                // once a SIM is chosen; this branch needs a FragmentActivity context or the cast
                // fails.
                simDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "simSelectionDialog");
            }
        } catch (SecurityException exception) {
            AppLog.exception(exception, "Couldn't call %s", number);
        }
    }

    public static boolean callVoicemail(Context context) {
        try {
            AppLog.info("Calling voicemail");
            Uri voicemailUri = Uri.parse("voicemail:1");
            context.startActivity(new Intent(Intent.ACTION_CALL, voicemailUri));
            // True means only that the intent was handed to startActivity, not that the call
            // connected.
            return true;
        } catch (SecurityException e) {
            Toast.makeText(context, context.getString(R.string.voicemail_error), Toast.LENGTH_LONG).show();
            AppLog.exception(e, "Error calling voicemail");
            return false;
        }
    }
}
