/*
 * Immutable value holding a contact's id, display name, one phone number and photo URI, built from
 * explicit values or from the current row of a phone-data cursor.
 */
package data;

import android.database.Cursor;
import android.provider.ContactsContract;

/**
 * One contact: a row of the contacts list (ContactsLoader) or the result of a number lookup.
 */
public class ContactData {
    private final long id;
    private final String name;
    private final String phone;
    private final String photoUri;

    /**
     * The id is boxed but stored as a primitive, so a null id throws NullPointerException on
     * unboxing.
     */
    public ContactData(Long id, String name, String number, String photoUri) {
        this.id = id;
        this.name = name;
        this.phone = number;
        this.photoUri = photoUri;
    }

    /** Reads a row of a ContactsContract phone-data cursor. */
    public ContactData(Cursor cursor) {
        // Reads the cursor's current row; any of the four columns missing from its projection
        // makes getColumnIndexOrThrow throw IllegalArgumentException.
        this(cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)),
                cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)),
                cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.PHOTO_URI)));
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhotoUri() {
        return photoUri;
    }
}
