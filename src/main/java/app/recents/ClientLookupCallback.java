package app.recents;

import android.content.DialogInterface;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.crm.CrmClient;
import app.vehicle.VehicleInfo;

import com.quanolio.dialer.App;
import com.quanolio.dialer.R;

import logging.AppLog;

import network.NetworkError;

/**
 * Handles the CRM lookup for an expanded contact row. It writes to the holder captured at bind
 * time, only while that holder still shows the looked-up number.
 */
class ClientLookupCallback implements CrmClient.ResultCallback {
    final ContactsAdapter adapter;
    final String phone;
    final ContactsAdapter.ContactViewHolder holder;
    final String name;

    ClientLookupCallback(ContactsAdapter adapter, String phone, ContactsAdapter.ContactViewHolder holder, String name) {
        this.adapter = adapter;
        this.phone = phone;
        this.holder = holder;
        this.name = name;
    }

    private void createClient(String phone, String name, DialogInterface dialog, int which) {
        // On success the new client is opened in the CRM.
        CrmClient.Companion.getInstance(adapter.context).createClient(phone, name, new ClientCreateResponse(this));
    }

    private void showCreateDialog(String phone, String name, View view) {
        new AlertDialog.Builder(adapter.context)
                .setTitle(R.string.dialog_create_client_title)
                .setMessage(R.string.dialog_create_client_text)
                .setPositiveButton(R.string.dialog_accept, (dialog, which) -> createClient(phone, name, dialog, which))
                .setNegativeButton(R.string.dialog_deny, null)
                .show();
    }

    @Override
    public void onError(NetworkError error) {
        AppLog.error("Error creating client");
        AppLog.logError(error);
    }

    @Override
    public void onSuccess(byte[] response) {
        // The response bytes are not read. The result comes from App.lookup, and a null result, or
        // a holder that shows another number by now, leaves the client button as it is.
        VehicleInfo result = App.lookup(this.phone);
        if (result == null || !this.phone.equals(holder.itemView.getTag())) {
            return;
        }

        // No vehicle id means there is no CRM client yet, so the button offers to create one and
        // shows the add icon.
        if (result.getVehicleId() == null) {
            holder.binding.clientButton.setOnClickListener((view) -> { showCreateDialog(phone, name, view); });
            // Animates the expanded area while the button appears.
            TransitionManager.beginDelayedTransition(holder.binding.contactExpanded, new AutoTransition());
            holder.binding.clientButton.setVisibility(View.VISIBLE);
            holder.binding.addClientIcon.setVisibility(View.VISIBLE);
        } else {
            holder.binding.clientButton.setOnClickListener((view) -> { openClient(result, view); });
            TransitionManager.beginDelayedTransition(holder.binding.contactExpanded, new AutoTransition());
            holder.binding.clientButton.setVisibility(View.VISIBLE);
        }
    }

    private void openClient(VehicleInfo result, View view) {
        CrmClient.Companion.getInstance(adapter.context).openClientInCrm(adapter.context, result.getVehicleId(), null);
    }
}
