/*
 * Adapts a Cursor to RecyclerView: the item count and ids come from the cursor, and
 * onBindViewHolder positions the cursor on the row before the subclass's bindView reads it. A
 * DataSetObserver on the current cursor updates dataValid and refreshes the list when the cursor
 * changes or is invalidated. swapCursor moves the observer to a new cursor and returns the old one
 * still open, while changeCursor closes it.
 */
package app.recents;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CursorRecyclerAdapter extends RecyclerView.Adapter {
    private Cursor cursor;
    private DataSetObserver changeObserver;
    protected Context context;

    /**
     * False with no cursor or after invalidation; then the count and ids are 0 and binding throws.
     */
    private boolean dataValid;
    private int idColumn;

    public CursorRecyclerAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
        dataValid = (cursor != null);
        // The constructor accepts a cursor with no _id column and stores -1, whereas swapCursor
        // throws for one.
        idColumn = (dataValid) ? cursor.getColumnIndex("_id") : -1;
        changeObserver = new CursorChangeObserver();
        if (this.cursor != null) {
            this.cursor.registerDataSetObserver(changeObserver);
        }
    }

    public Cursor swapCursor(Cursor newCursor) {
        // Swapping in the current cursor returns null, so changeCursor never closes the cursor
        // still in use.
        if (newCursor == cursor) {
            return null;
        }
        Cursor oldCursor = cursor;
        if (oldCursor != null && changeObserver != null) {
            oldCursor.unregisterDataSetObserver(changeObserver);
        }

        cursor = newCursor;
        if (cursor != null) {
            if (changeObserver != null) {
                cursor.registerDataSetObserver(changeObserver);
            }
            idColumn = cursor.getColumnIndexOrThrow("_id");
            dataValid = true;
            notifyDataSetChanged();
        } else {
            idColumn = -1;
            dataValid = false;
            notifyDataSetChanged();
        }
        return oldCursor;
    }

    @Override
    public int getItemCount() {
        if (dataValid && cursor != null) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // A position the cursor cannot move to also yields id 0.
        if (dataValid && cursor != null && cursor.moveToPosition(position)) {
            return cursor.getLong(idColumn);
        } else {
            return 0;
        }
    }

    public abstract void bindView(RecyclerView.ViewHolder viewHolder, Cursor cursor);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (!dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        bindView(viewHolder, cursor);
    }

    /**
     * Unlike swapCursor, this closes the replaced cursor.
     */
    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    // Keeps the valid flag in step with the cursor and refreshes the list.
    private class CursorChangeObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            dataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            dataValid = false;
            notifyDataSetChanged();
        }
    }
}
