/*
 * Checks the contacts page. Rows sit under letter headers, starred contacts come first under a
 * star header, and only the first row of each section shows its header. An expanded row's buttons
 * start call, SMS and contact-view intents. The test runs at 800dp height so all four rows exist
 * as list children.
 */
package app.fragment;

import static app.fragment.RecentsFragmentTest.page;
import static app.fragment.RecentsFragmentTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.loader.FakeProviders;

import com.quanolio.dialer.R;
import com.quanolio.dialer.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class ContactsFragmentTest {
    @Test
    public void contactsUnderSectionHeadersWithFavouritesFirst() {
        FakeProviders.install();
        FakeProviders.addContact(1, "Bruno", "611222333", false);
        FakeProviders.addContact(2, "Ana", "600111222", true);
        FakeProviders.addContact(3, "Alba", "622333444", false);
        MainActivity activity = FakeProviders.startMain();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        RecyclerView list = page(activity, ContactsFragment.class).findViewById(R.id.recycler_view);
        // Three contacts make four rows because starred Ana appears both among the favourites and
        // under A.
        FakeProviders.await(() -> list.getChildCount() == 4);

        String[][] rows = {{"\u2605", "Ana"}, {"A", "Alba"}, {"A", "Ana"}, {"B", "Bruno"}};
        // Alba's row shows the A header. Ana's, second in the A section, still holds "A" but hides
        // it as INVISIBLE, keeping its space.
        int[] headerVisibility = {View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE};
        for (int i = 0; i < rows.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(rows[i][0], text(row, R.id.item_header));
            assertEquals(headerVisibility[i], row.findViewById(R.id.item_header).getVisibility());
            assertEquals(rows[i][1], text(row, R.id.item_contact_name));
        }

        list.getChildAt(3).findViewById(R.id.item_contact_base).performClick();
        // The expanded state is read from a freshly fetched child, since the row may be rebound
        // after the click.
        FakeProviders.await(() -> list.getChildAt(3).findViewById(R.id.item_contact_expanded).getVisibility() == View.VISIBLE);
        View bruno = list.getChildAt(3);
        bruno.findViewById(R.id.item_call_button).performClick();
        assertEquals(Intent.ACTION_CALL + " tel: 611222333", FakeProviders.next(activity));
        bruno.findViewById(R.id.item_sms_button).performClick();
        assertEquals(Intent.ACTION_SENDTO + " smsto:611222333", FakeProviders.next(activity));
        bruno.findViewById(R.id.item_contact_button).performClick();
        // The view intent points at the contact's id, 1, under the contacts content URI.
        assertEquals(Intent.ACTION_VIEW + " content://com.android.contacts/contacts/1", FakeProviders.next(activity));
    }
}
