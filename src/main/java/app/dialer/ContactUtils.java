/*
 * Looks up a phone number in the system contacts and opens the system editor for creating a new
 * contact. lookupContact returns null when the number is empty, the READ_CONTACTS permission is
 * missing, the query returns no cursor or nothing matches. Otherwise it builds a ContactData from
 * the first match.
 */
package app.dialer;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.core.content.ContextCompat;

import data.ContactData;

public abstract class ContactUtils {
	/**
	 * Only these four columns are read from each PhoneLookup row.
	 */
	private static final String[] projection = new String[]{
			ContactsContract.PhoneLookup.CONTACT_ID,
			ContactsContract.PhoneLookup.DISPLAY_NAME,
			ContactsContract.PhoneLookup.NUMBER,
			ContactsContract.PhoneLookup.PHOTO_URI
	};

	public static ContactData lookupContact(Context context, String num) {
		if (num.isEmpty()) return null;
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
			return null;
		// PhoneLookup's filter URI matches numbers however they are formatted; the number is
		// encoded because it becomes a path segment.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(num));
		ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(uri, projection, null, null, null);

		if (c == null)
			return null;

		if (c.moveToFirst()) {
			// The stored NUMBER column is fetched but not used; the returned contact keeps the
			// number exactly as passed in.
			ContactData contact = new ContactData(
					Long.valueOf(c.getLong(c.getColumnIndex(ContactsContract.PhoneLookup.CONTACT_ID))),
					c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)),
					num,
					c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI)));
			// The cursor is closed on both the match path and the no-match path before returning.
			c.close();
			return contact;
		}
		c.close();
		return null;
	}

	/**
	 * The context must be an Activity; the result comes back through that Activity's
	 * onActivityResult with request code 9.
	 */
	public static void insertContact(Context context, String phoneNumber) {
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
		((Activity) context).startActivityForResult(intent, 9);
	}
}
