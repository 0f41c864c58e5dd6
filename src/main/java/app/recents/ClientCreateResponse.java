/*
 * Handles the reply to a CRM client creation started from ClientLookupCallback. It parses the
 * response as JSON, takes "_id" as the new client's id and opens that client in the CRM with the
 * lookup adapter's context. JSON errors and network errors are only logged.
 */
package app.recents;

import app.crm.CrmClient;

import logging.AppLog;

import network.NetworkError;

import org.json.JSONException;
import org.json.JSONObject;

class ClientCreateResponse implements CrmClient.ResultCallback {
    final ClientLookupCallback callback;


    @Override
    public void onError(NetworkError error) {
        AppLog.error("Error creating client");
    }

    @Override
    public void onSuccess(byte[] response) {
        try {
            // new String(byte[]) decodes with the platform default charset.
            JSONObject root = new JSONObject(new String(response));
            String vehicleId = root.getString("_id");
            CrmClient.Companion.getInstance(callback.adapter.context).openClientInCrm(callback.adapter.context, vehicleId, null);
        } catch (JSONException e) {
            AppLog.error("Error creating client");
        }
    }

    ClientCreateResponse(ClientLookupCallback callback) {
        this.callback = callback;
    }
}
