package data;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.format.DateUtils;

import app.dialer.ContactUtils;

/**
 * One call-log row (RecentsLoader).
 */
public class CallData {
    private final Context context;
    private final String number;
    private final String name;
    private final String lookupUri;
    private final long date;
    private final long duration;
    private final int callType;
    private final int numberType;
    private final String numberLabel;

    public CallData(Context context, Cursor cursor) {
        this.context = context;
        number = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER));
        String cachedName = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME));
        name = cachedName == null || cachedName.isEmpty() ? null : cachedName;
        lookupUri = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_LOOKUP_URI));
        date = cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DATE));
        duration = cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DURATION));
        callType = cursor.getInt(cursor.getColumnIndexOrThrow(CallLog.Calls.TYPE));
        numberType = cursor.getInt(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NUMBER_TYPE));
        numberLabel = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NUMBER_LABEL));
    }

    public String getNumber() {
        return number;
    }

    /** The cached contact name; null when the number is not a contact. */
    public String getName() {
        return name;
    }

    public String getLookupUri() {
        return lookupUri;
    }

    /** Looks the number up in the contacts; 0 when it is none. */
    public long getContactId() {
        ContactData contact = ContactUtils.lookupContact(context, number);
        return contact == null ? 0 : contact.getId();
    }

    /** The date as relative time (true) or the duration as elapsed time (false). */
    public String getLabel(boolean date) {
        if (date) {
            return DateUtils.getRelativeTimeSpanString(this.date, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
        }
        return DateUtils.formatElapsedTime(duration);
    }

    /** The number's type label of a contact ("Mobile", ...); "" for an unknown caller. */
    public String getDetail() {
        if (name == null) return "";
        return ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), numberType, numberLabel).toString();
    }

    public int getCallType() {
        return callType;
    }
}
