/*
 * CursorLoader over the call log in the provider's default order, newest first. The constructor
 * filters by a substring of the number or, when no number is given, by a substring of the cached
 * contact name. With neither, every call is listed.
 */
package app.loader;

import android.content.Context;
import android.provider.CallLog.Calls;

import androidx.loader.content.CursorLoader;

/**
 * The call log, newest first, filtered by number or by cached contact name.
 */
public class RecentsLoader extends CursorLoader {
    private static final String[] PROJECTION = {Calls._ID, Calls.NUMBER, Calls.CACHED_NAME, Calls.CACHED_LOOKUP_URI,
            Calls.DATE, Calls.DURATION, Calls.TYPE, Calls.CACHED_NUMBER_TYPE, Calls.CACHED_NUMBER_LABEL};

    public RecentsLoader(Context context, String phoneNumber, String contactName) {
        super(context, Calls.CONTENT_URI, PROJECTION, null, null, Calls.DEFAULT_SORT_ORDER);
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            setSelection(Calls.NUMBER + " LIKE ?");
            setSelectionArgs(new String[]{"%" + phoneNumber + "%"});
        } else if (contactName != null && !contactName.isEmpty()) {
            setSelection(Calls.CACHED_NAME + " LIKE ?");
            setSelectionArgs(new String[]{"%" + contactName + "%"});
        }
    }
}
