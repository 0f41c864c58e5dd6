/*
 * Binds contact cursor rows into expandable items grouped under index section headers, with an
 * optional favorites section placed first. changeCursor reads titles and counts from the cursor
 * extras, getSectionTitle maps a position to its section, and bindContact and
 * updateSectionVisibility show a header only on each section's first row. Clicking a row expands
 * it and starts a CRM lookup by phone, which ClientLookupCallback applies only while the holder's
 * tag still equals that phone.
 */
package app.recents;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.crm.CrmClient;
import app.databinding.ItemContactBinding;
import app.dialer.CallUtils;
import app.dialer.ContactTextUtils;
import app.dialer.SmsLauncher;

import data.ContactData;

import logging.AppLog;

public class ContactsAdapter extends IndexedCursorAdapter {

    /**
     * Last position bound into each holder, kept so headers can be recomputed without a rebind;
     * with holders as keys, each holder has a single entry.
     */
    private final ArrayMap<ContactViewHolder, Integer> holderPositions = new ArrayMap<>();
    /**
     * Parallel to sectionSizes: entry i is the title of the i-th run of consecutive rows; both
     * arrays stay empty until changeCursor fills them.
     */
    private String[] sectionTitles;

    private int[] sectionSizes;

    private int favoritesCount;

    /**
     * Position of the clicked row, or -1 for none; it also decides whether bindContact starts a
     * CRM lookup.
     */
    private Integer selectedPosition;
    private Integer expandedPositionPrev;

    public ContactsAdapter(Context context, Cursor cursor) {
        super(context, cursor);

        this.favoritesCount = 0;
        this.selectedPosition = -1;
        this.expandedPositionPrev = -1;
        this.sectionSizes = new int[0];
        this.sectionTitles = new String[0];
    }

    private void onContactClick(ContactData contact, View view) {
        long contactID = contact.getId();

        // Unlike the call log adapter, this always opens by contact id, never by lookup URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactID));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        context.startActivity(intent);
    }

    // Walks the per-section counts until the position falls inside a section.
    @Override
    public String getSectionTitle(int position) {
        // Trace with sizes [3, 2]: position 4 passes counts 0 and 3, stops at 5 and returns title
        // 1. Position 5 runs i to 2, past the end, and gets "?", and so does any position when the
        // sizes are empty.
        int i = -1;
        for (int count = 0; count <= position; count += sectionSizes[i]) {
            i += 1;
            if (i >= sectionSizes.length) {
                return "?";
            }
        }

        // i stays -1 only for a negative position, which gets an empty title.
        if (i < 0) return "";
        return sectionTitles[i];
    }

    @Override
    public void updateSectionVisibility() {
        // A header shows on position 0 and on any row whose title differs from the row before;
        // INVISIBLE keeps the header's space, so row heights do not change.
        for (ContactViewHolder holder : holderPositions.keySet()) {
            int pos = holderPositions.get(holder);
            boolean visible;
            if (pos == 0) {
                visible = true;
            } else {
                visible = !getSectionTitle(pos).equals(getSectionTitle(pos-1));
            }
            holder.getHeaderView().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void bindContact(ContactViewHolder holder, Cursor cursor) {
        int position = cursor.getPosition();
        // Recorded first so updateSectionVisibility always sees this holder's latest position.
        holderPositions.put(holder, position);

        String sectionTitle = getSectionTitle(position);

        ContactData contact = new ContactData(cursor);
        String name = contact.getName();
        String phone = contact.getPhone();
        String phoneFormatted = ContactTextUtils.formatNumber(phone);
        // Marks which number the holder shows, for ClientLookupCallback.
        holder.itemView.setTag(phone);

        // The date and duration lines belong to the call log and stay hidden for contacts.
        holder.binding.contactInfo.setVisibility(View.GONE);
        holder.binding.expandedContactInfo.setVisibility(View.GONE);
        holder.binding.addContactIcon.setVisibility(View.GONE);

        boolean hideTitle = false;
        // With sizes [3, 2], row 3 differs from row 2 and shows its header, while row 4 matches
        // row 3 and hides it.
        if (position != 0) {
            hideTitle = sectionTitle.equals(getSectionTitle(position-1));
        }
        holder.binding.header.textView.setText(sectionTitle);
        holder.binding.header.textView.setVisibility(hideTitle ? View.INVISIBLE : View.VISIBLE);

        holder.binding.contactName.setText(name);
        holder.binding.contactNumber.setText(phoneFormatted);


        String photoUri = contact.getPhotoUri();
        if (photoUri == null) {
            holder.binding.photo.setVisibility(View.GONE);
        } else {
            holder.binding.photo.setVisibility(View.VISIBLE);
            holder.binding.photo.setImageURI(Uri.parse(photoUri));
        }

        // A second bind of the selected row collapses it again.
        if (cursor.getPosition() == selectedPosition) {
            if (selectedPosition.equals(expandedPositionPrev)) {
                holder.binding.contactExpanded.setVisibility(View.GONE);
                selectedPosition = -1;
                expandedPositionPrev = -1;
            } else {
                holder.binding.contactExpanded.setVisibility(View.VISIBLE);
                expandedPositionPrev = selectedPosition;
            }
        } else {
            holder.binding.contactExpanded.setVisibility(View.GONE);
        }


        holder.binding.callButton.setOnClickListener(view -> {
            onCallClick(phone, view);
        });

        holder.binding.smsButton.setOnClickListener(view -> {
            onSmsClick(phone, view);
        });

        holder.binding.contactButton.setOnClickListener(view -> {
            onContactClick(contact, view);
        });


        // Checked after the toggle: a bind that closed the row has already reset selectedPosition
        // to -1, so only an opening bind starts a lookup.
        if (cursor.getPosition() == selectedPosition) {
            // The client buttons stay hidden until ClientLookupCallback shows them for a matching
            // reply.
            holder.binding.clientButton.setVisibility(View.GONE);
            holder.binding.addClientIcon.setVisibility(View.GONE);

            String phoneFinal = ContactTextUtils.normalize(phone);

            if (phoneFinal != null) {
                // The request uses the normalized number, but the callback keeps the raw phone to
                // compare with the holder's tag.
                CrmClient.Companion.getInstance(context).getClientByPhone(phoneFinal, new ClientLookupCallback(this, phone, holder, name));
            }
        }
    }


    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ItemContactBinding binding = ItemContactBinding.inflate(inflater, parent, false);
        return new ContactViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + (favoritesCount != 0 ? 1 : 0);
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // The parent swaps in the new cursor and closes the old one; then the index titles and
        // counts come from the contacts provider's address book index extras.
        super.changeCursor(cursor);
        if (cursor != null) {
            String[] sections = cursor.getExtras().getStringArray("android.provider.extra.ADDRESS_BOOK_INDEX_TITLES");
            int[] counts = cursor.getExtras().getIntArray("android.provider.extra.ADDRESS_BOOK_INDEX_COUNTS");
            // Bundle.getInt returns 0 for a missing key, so a cursor without this extra gets no
            // favorites section.
            int favorites = cursor.getExtras().getInt("favorites_count");

            if (favorites == 0) {
                sectionTitles = sections;
                sectionSizes = counts;
            } else {
                // Favourites get their own section in front of the index.
                sectionTitles = new String[(sections != null ? sections.length : 0) + 1];
                sectionTitles[0] = "\u2605";
                // Titles ["A", "B"], counts [3, 2] and 4 favorites give titles [fixed title, "A",
                // "B"] and sizes [4, 3, 2].
                System.arraycopy(sections, 0, sectionTitles, 1, sectionTitles.length - 1);

                sectionSizes = new int[counts.length + 1];
                sectionSizes[0] = favorites;
                System.arraycopy(counts, 0, sectionSizes, 1, sectionSizes.length - 1);

                if (sectionSizes != null) {
                    // The sizes must add up to the cursor's row count for every row to map to a
                    // section; a mismatch is only logged.
                    int sum = 0;
                    for (int size : sectionSizes) {
                        sum += size;
                    }

                    if (sum != cursor.getCount()) {
                        AppLog.error("Count sum (%d) != mCursor count (%d).", sum, cursor.getCount());
                    }
                }
            }
        }
    }

    private void onCallClick(String phone, View view) {
        CallUtils.placeCall(context, phone, null);
    }

    private void onSmsClick(String phone, View view) {
        SmsLauncher.Companion.launch(context, phone, "");
    }

    @Override
    public void bindView(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        bindContact((ContactViewHolder) viewHolder, cursor);
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {

        /**
         * Package-visible so ClientLookupCallback can write this row's views.
         */
        final ItemContactBinding binding;

        public ContactViewHolder(ItemContactBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.contactBase.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View view) {
            selectedPosition = getAdapterPosition();
            if (expandedPositionPrev != -1) {
                ContactsAdapter.this.notifyItemChanged(expandedPositionPrev);
            }
            ContactsAdapter.this.notifyItemChanged(selectedPosition);
        }


        /**
         * updateSectionVisibility uses this to toggle the header without a rebind.
         */
        public TextView getHeaderView() {
            return binding.header.textView;
        }
    }
}
