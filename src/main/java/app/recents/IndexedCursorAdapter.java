/*
 * Adds a section title per position and a header visibility refresh to the cursor adapter, for
 * indexed lists.
 */
package app.recents;

import android.content.Context;
import android.database.Cursor;

public abstract class IndexedCursorAdapter extends CursorRecyclerAdapter {
    public IndexedCursorAdapter(Context context, Cursor c) {
        super(context, c);
    }

    public abstract String getSectionTitle(int position);
    public abstract void updateSectionVisibility();
}
