/*
 * CursorLoader over contact phone rows ordered by sort key. The constructor sets an optional
 * filter. loadInBackground runs it, walks the rows to build the section index, and optionally puts
 * the starred rows in front. The result is a MergeCursor with the index and the favourites count
 * as extras. setShowAll has to be called before a load for that load to include favourites.
 */
package app.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import androidx.loader.content.CursorLoader;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

/**
 * Phone numbers of the contacts, by sort key, filtered by number or by name. Listing everything
 * puts the favourites first. The cursor carries the address-book index (section titles and sizes)
 * and the favourites count as extras.
 */
public class ContactsLoader extends CursorLoader {
    private static final String[] PROJECTION = {Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_URI};
    private boolean showAll;

    public ContactsLoader(Context context, String phoneNumber, String contactName) {
        super(context, Phone.CONTENT_URI, PROJECTION, null, null, Phone.SORT_KEY_PRIMARY);
        // A number filter takes precedence over a name filter, and with neither every row is
        // listed. The match is a substring of the raw or the normalized number, so "555" matches
        // "+1 555-0100".
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            setSelection(Phone.NUMBER + " LIKE ? OR " + Phone.NORMALIZED_NUMBER + " LIKE ?");
            setSelectionArgs(new String[]{"%" + phoneNumber + "%", "%" + phoneNumber + "%"});
        } else if (contactName != null && !contactName.isEmpty()) {
            setSelection(Phone.DISPLAY_NAME + " LIKE ?");
            setSelectionArgs(new String[]{"%" + contactName + "%"});
        }
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor contacts = super.loadInBackground();
        if (contacts == null) return null;
        // The starred query ignores the constructor's filter and runs only when showAll is set.
        Cursor favorites = showAll ? getContext().getContentResolver().query(Phone.CONTENT_URI, PROJECTION,
                Phone.STARRED + " = 1", null, Phone.SORT_KEY_PRIMARY) : null;
        List<String> titles = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
        int nameColumn = contacts.getColumnIndexOrThrow(Phone.DISPLAY_NAME);
        while (contacts.moveToNext()) {
            String name = contacts.getString(nameColumn);
            // NFD splits accents off, so "Émile" starts with "E". Null or empty names go under
            // "#", as do names whose first character isn't a letter.
            String first = name == null || name.isEmpty() ? "#" : Normalizer.normalize(name, Normalizer.Form.NFD).substring(0, 1).toUpperCase();
            String title = Character.isLetter(first.charAt(0)) ? first : "#";
            // A new section starts only when the title differs from the previous row's. For
            // example, "Anna", "Émile", "Eve", "42 Taxi" give titles A, E, # with counts 1, 2, 1.
            if (titles.isEmpty() || !titles.get(titles.size() - 1).equals(title)) {
                titles.add(title);
                counts.add(0);
            }
            counts.set(counts.size() - 1, counts.get(counts.size() - 1) + 1);
        }
        // The index covers only the contact rows, not the favourites placed before them.
        // favorites_count gives that offset.
        int[] sizes = new int[counts.size()];
        for (int i = 0; i < sizes.length; i++) sizes[i] = counts.get(i);
        Bundle extras = new Bundle();
        extras.putStringArray("android.provider.extra.ADDRESS_BOOK_INDEX_TITLES", titles.toArray(new String[0]));
        extras.putIntArray("android.provider.extra.ADDRESS_BOOK_INDEX_COUNTS", sizes);
        extras.putInt("favorites_count", favorites == null ? 0 : favorites.getCount());
        // Favourites come first, then all the contacts, so a starred contact appears in both
        // parts.
        MergeCursor result = new MergeCursor(favorites == null ? new Cursor[]{contacts} : new Cursor[]{favorites, contacts});
        result.setExtras(extras);
        return result;
    }
}
