/*
 * Shows a SIM-choice dialog with one row per call-capable phone account, labelled by each
 * account's label. Tapping a row starts the stored call intent with that account attached. The
 * accounts are read each time the dialog is built.
 */
package app.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.quanolio.dialer.R;

import java.util.List;

/**
 * Lists the call-capable phone accounts and places the call intent on the chosen one. The intent
 * is kept in the arguments, so the dialog survives being re-created.
 */
public class SimSelectionDialog extends DialogFragment {
    /**
     * Empty constructor that the framework uses when it re-creates the fragment. The intent then
     * comes back from the saved arguments.
     */
    public SimSelectionDialog() {
    }

    public SimSelectionDialog(Intent callIntent, TelecomManager telecomManager) {
        Bundle args = new Bundle();
        args.putParcelable("call_intent", callIntent);
        setArguments(args);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Intent callIntent = requireArguments().getParcelable("call_intent");
        TelecomManager telecomManager = requireContext().getSystemService(TelecomManager.class);
        List<PhoneAccountHandle> accounts = telecomManager.getCallCapablePhoneAccounts();
        CharSequence[] labels = new CharSequence[accounts.size()];
        // labels[i] belongs to accounts.get(i), so the tapped index picks the matching handle.
        for (int i = 0; i < labels.length; i++) {
            labels[i] = telecomManager.getPhoneAccount(accounts.get(i)).getLabel();
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.main_sim_selection_title)
                .setItems(labels, (dialog, which) -> {
                    // EXTRA_PHONE_ACCOUNT_HANDLE tells Telecom which account places the call.
                    callIntent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, accounts.get(which));
                    startActivity(callIntent);
                })
                .create();
    }
}
