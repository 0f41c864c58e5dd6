/*
 * Binds call log rows into expandable list items. Each row shows the contact name or formatted
 * number, the date, the duration and detail, and an icon chosen by call type, plus call, SMS and
 * contact buttons. For a known number the client button is filled from the App.lookup cache, or
 * else from a CrmClient.getClientByPhone reply, which is bound only if the holder's tag is still
 * the same CallData. The client button opens an existing CRM client, or creates one through
 * CreateClientCallback after a login check and a confirmation dialog. Row clicks and binds share
 * expandedPosition and expandedPositionPrev to decide which row is open.
 */
package app.recents;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.crm.CrmClient;
import app.databinding.ItemContactBinding;
import app.dialer.AppPreferences;
import app.dialer.CallUtils;
import app.dialer.ContactTextUtils;
import app.dialer.ContactUtils;
import app.dialer.SmsLauncher;
import app.vehicle.VehicleInfo;

import com.quanolio.dialer.App;
import com.quanolio.dialer.R;
import com.quanolio.dialer.ui.activity.LoginActivity;

import compat.ColorCompat;

import data.CallData;

import logging.AppLog;

import network.NetworkError;

public class CallLogAdapter extends IndexedCursorAdapter {
    private final AppPreferences preferences;
    /**
     * Adapter position of the row last clicked, or -1 for none; bindCall compares it with the
     * cursor position.
     */
    private Integer expandedPosition;
    /**
     * Position that a bind last opened; when a bind finds it equal to expandedPosition, the click
     * was a second click on the open row, so the row closes.
     */
    private Integer expandedPositionPrev;

    public CallLogAdapter(Context context, Cursor cursor) {
        super(context, cursor);

        expandedPosition = -1;
        expandedPositionPrev = -1;
        preferences = AppPreferences.getInstance(context);
    }

    private void onOpenContact(CallData call, View view) {
        Uri uri;
        String lookupUri = call.getLookupUri();
        // A null or empty lookup URI falls back to the contact id appended to
        // Contacts.CONTENT_URI, so id 42 becomes the last path segment.
        if (lookupUri == null || lookupUri.equals("")) {
            long contactID = call.getContactId();
            uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactID));
        } else {
            uri = Uri.parse(lookupUri);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    /**
     * Sends the CRM create request for this phone and name; CreateClientCallback handles the reply
     * and opens the new client.
     */
    private void createClient(String phone, String name, DialogInterface dialog, int which) {
        CrmClient.Companion.getInstance(context).createClient(phone, name, new CreateClientCallback(this));
    }

    private void onCreateClick(String phone, String name, View view) {
        // Without the logged_in preference the user is sent to LoginActivity instead of the
        // dialog; the cast needs the adapter's context to be an Activity.
        if (!preferences.getBoolean(R.string.logged_in)) {
            Intent intent = new Intent(context, LoginActivity.class);
            ((Activity) context).startActivityForResult(intent, 8);
        } else {
            // Creation starts only on accept; the deny button just closes the dialog.
            new AlertDialog.Builder(context)
                    .setTitle(R.string.dialog_create_client_title)
                    .setMessage(R.string.dialog_create_client_text)
                    .setPositiveButton(R.string.dialog_accept, (dialog, which) -> createClient(phone, name, dialog, which))
                    .setNegativeButton(R.string.dialog_deny, null)
                    .show();
        }
    }

    private void bindClient(VehicleInfo result, CallViewHolder holder, String phone, String name) {
        // A missing result, or one without a vehicle id, turns the client button into a create
        // action with its add icon shown.
        if (result == null || result.getVehicleId() == null) {
            holder.binding.addClientIcon.setVisibility(View.VISIBLE);
            holder.binding.clientButton.setVisibility(View.VISIBLE);
            holder.binding.clientButton.setOnClickListener(view -> onCreateClick(phone, name, view));
        } else {
            // The CRM name replaces the title only when the call log had no name. An empty CRM
            // name shows the placeholder, and the number moves to the second line, truncated above
            // 20 characters.
            if (result.getName() != null && (name == null || name.isEmpty())) {
                holder.binding.contactName.setText(result.getName().isEmpty() ? "(Cliente sin nombre)" : result.getName());

                String formatted = ContactTextUtils.formatNumber(phone);
                holder.binding.contactNumber.setVisibility(View.VISIBLE);
                holder.binding.contactNumber.setText(formatted.length() > 20 ? ContactTextUtils.truncate(formatted, 20) : formatted);
            }

            holder.binding.addClientIcon.setVisibility(View.GONE);
            holder.binding.clientButton.setVisibility(View.VISIBLE);
            // The listener captures this result, and a later bind of the holder replaces it.
            holder.binding.clientButton.setOnClickListener((view) -> onOpenClient(result, view));
        }
    }

    private void onOpenClient(VehicleInfo result, View view) {
        CrmClient.Companion.getInstance(context).openClientInCrm(context, result.getVehicleId(), null);
    }

    /**
     * bindCall passes the formatted display number here, not the raw call log number.
     */
    private void onAddContact(String number, View view) {
        ContactUtils.insertContact(context, number);
    }

    private void onCallClick(CallData call, View view) {
        CallUtils.placeCall(context, call.getNumber(), null);
    }

    private void onSmsClick(CallData call, View view) {
        SmsLauncher.Companion.launch(context, call.getNumber(), "");
    }

    /**
     * Binds the row at the cursor's current position, where onBindViewHolder has already moved it.
     * Since holders are recycled, every per-row view is reset or set here.
     */
    public void bindCall(CallViewHolder holder, Cursor cursor) {
        // Contact and client buttons start hidden so nothing shows through from the holder's
        // previous row; the branches below show the ones this row needs.
        holder.binding.contactButton.setVisibility(View.GONE);
        holder.binding.addContactIcon.setVisibility(View.GONE);

        holder.binding.clientButton.setVisibility(View.GONE);
        holder.binding.addClientIcon.setVisibility(View.GONE);

        CallData call = new CallData(context, cursor);
        // Marks which row the holder shows, so a lookup reply for an earlier row is not bound here.
        holder.itemView.setTag(call);
        // A null or empty number hides the action buttons and skips the CRM lookup.
        boolean unknownCaller = call.getNumber() == null || call.getNumber().isEmpty();

        String name = call.getName();
        // For unknown callers this holds the unknown_caller text instead of a number.
        String number = unknownCaller ? context.getString(R.string.unknown_caller) : ContactTextUtils.formatNumber(call.getNumber());
        String date = call.getLabel(true);
        String duration = call.getLabel(false);
        String extra = call.getDetail();

        // With a name, the name is the title and the number the second line; without one, the
        // number becomes the title and the second line is hidden.
        if (name != null) {
            holder.binding.contactName.setText(name.length() > 20 ? ContactTextUtils.truncate(name, 50) : name);
            holder.binding.contactNumber.setVisibility(View.VISIBLE);
            holder.binding.contactNumber.setText(number.length() > 20 ? ContactTextUtils.truncate(number, 20) : number);
        } else {
            if (number != null) {
                holder.binding.contactName.setText(number.length() > 20 ? ContactTextUtils.truncate(number, 20) : number);
                holder.binding.contactNumber.setVisibility(View.GONE);
            } else {
                holder.binding.contactName.setText(R.string.unknown_caller);
                holder.binding.contactNumber.setVisibility(View.GONE);
            }
        }

        holder.binding.contactInfo.setText(date);

        // Detail is added only when non-empty, so duration D and detail X give "D, X", and an
        // empty detail gives just D.
        if (!extra.isEmpty()) {
            holder.binding.expandedContactInfo.setText(duration + ", " + extra);
        } else {
            holder.binding.expandedContactInfo.setText(duration);
        }

        int callType = call.getCallType();
        // Only outgoing and missed calls show an icon, and missed calls also tint the name with
        // accent_6. Every other type hides the icon and sets textColor, which resets a tint left
        // by a recycled row.
        switch (callType) {
            case CallLog.Calls.OUTGOING_TYPE: {
                holder.binding.photo.setVisibility(View.VISIBLE);
                holder.binding.photo.setImageResource(R.drawable.ic_call_made_24dp);
                holder.binding.contactName.setTextColor(ColorCompat.getColor(this.context, R.color.textColor));
                break;
            }
            case CallLog.Calls.MISSED_TYPE: {
                holder.binding.photo.setVisibility(View.VISIBLE);
                holder.binding.photo.setImageResource(R.drawable.ic_call_missed_24dp);
                holder.binding.contactName.setTextColor(ColorCompat.getColor(this.context, R.color.accent_6));
                break;
            }
            default: {
                holder.binding.photo.setVisibility(View.GONE);
                holder.binding.contactName.setTextColor(ColorCompat.getColor(this.context, R.color.textColor));
                break;
            }
        }

        if (unknownCaller) {
            holder.binding.buttons.setVisibility(View.GONE);
        } else {
            holder.binding.buttons.setVisibility(View.VISIBLE);

            // The normalized number is both the App.lookup cache key and the CRM query; a cache
            // hit binds at once, with no request.
            String phone = ContactTextUtils.normalize(call.getNumber());
            VehicleInfo result = App.lookup(phone);
            if (result != null) {
                bindClient(result, holder, phone, name);
            } else if (phone != null) {
                CrmClient.Companion.getInstance(this.context).getClientByPhone(phone, new CrmClient.ResultCallback() {
                    @Override
                    public void onSuccess(byte[] response) {
                        // The response bytes are not read; the result is read again from
                        // App.lookup.
                        VehicleInfo result = App.lookup(phone);
                        // Still not cached after success, or the holder shows another row by now,
                        // so nothing is bound and the client button stays as it is.
                        if (result == null || holder.itemView.getTag() != call) {
                            return;
                        }

                        bindClient(result, holder, phone, name);
                    }

                    @Override
                    public void onError(NetworkError error) {
                        AppLog.error("Error fetching client");
                        // A failed lookup still offers client creation, on the row that asked.
                        if (holder.itemView.getTag() == call) bindClient(null, holder, phone, name);
                        AppLog.logError(error);
                    }
                });
            }

            // Call and SMS use the raw call log number, not the formatted text.
            holder.binding.callButton.setOnClickListener((view) -> onCallClick(call, view));
            holder.binding.smsButton.setOnClickListener((view) -> onSmsClick(call, view));

            // Without a name, the contact button adds a new contact; with a name, it opens the
            // existing one.
            if (name == null) {
                holder.binding.contactButton.setOnClickListener((view) -> onAddContact(number, view));
                holder.binding.contactButton.setVisibility(View.VISIBLE);
                holder.binding.addContactIcon.setVisibility(View.VISIBLE);
            } else {
                holder.binding.contactButton.setOnClickListener((view) -> onOpenContact(call, view));
                holder.binding.contactButton.setVisibility(View.VISIBLE);
                holder.binding.addContactIcon.setVisibility(View.GONE);
            }
        }

        // A second bind of the selected row collapses it again.
        if (cursor.getPosition() == expandedPosition) {
            // Trace: clicking row 3 sets expandedPosition to 3, and its bind sees prev -1, shows
            // the row and sets prev to 3. Clicking row 3 again rebinds it with both at 3, so it
            // hides and both reset to -1. Clicking row 5 instead rebinds row 3, which no longer
            // matches and hides, while row 5 shows and prev becomes 5.
            if (expandedPosition.equals(expandedPositionPrev)) {
                holder.binding.contactExpanded.setVisibility(View.GONE);
                expandedPosition = -1;
                expandedPositionPrev = -1;
            } else {
                holder.binding.contactExpanded.setVisibility(View.VISIBLE);
                expandedPositionPrev = expandedPosition;
            }
        } else {
            holder.binding.contactExpanded.setVisibility(View.GONE);
        }
    }

    @Override
    public CallViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches item views itself.
        ItemContactBinding binding = ItemContactBinding.inflate(inflater, parent, false);
        return new CallViewHolder(binding);
    }

    @Override
    public void bindView(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        // The cast holds because onCreateViewHolder only creates CallViewHolder instances.
        bindCall((CallViewHolder) viewHolder, cursor);
    }

    @Override
    public void updateSectionVisibility() {

    }

    @Override
    public String getSectionTitle(int position) {
        return null;
    }

    /**
     * An inner class, so its click handler can write the adapter's expansion fields.
     */
    class CallViewHolder extends RecyclerView.ViewHolder {

        private final ItemContactBinding binding;

        public CallViewHolder(ItemContactBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            this.binding.contactBase.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View view) {
            // The position is read at click time. The previously open row is rebound so its bind
            // sees a mismatch and hides, then the clicked row is rebound to toggle.
            expandedPosition = getAdapterPosition();
            if (expandedPositionPrev != -1) {
                CallLogAdapter.this.notifyItemChanged(expandedPositionPrev);
            }

            CallLogAdapter.this.notifyItemChanged(expandedPosition);
        }
    }
}
