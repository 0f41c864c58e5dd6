/*
 * Checks that the search bar and the dialpad filter both the recents and contacts lists. The text
 * "brU" narrows each list to Bruno whatever the case, and the digits 6 and 0 keep only Ana's
 * number, the one containing 60. Clearing either input brings both rows back. The adapters are
 * taken once and polled, because the loaders reload on worker threads.
 */
package app.fragment;

import static app.fragment.RecentsFragmentTest.page;

import android.provider.CallLog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.loader.FakeProviders;

import com.quanolio.dialer.R;
import com.quanolio.dialer.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    @Test
    public void searchBarFiltersByNameDialpadByNumberAndClearingListsAll() {
        FakeProviders.install();
        FakeProviders.addContact(1, "Ana", "600111222", false);
        FakeProviders.addContact(2, "Bruno", "611222333", false);
        FakeProviders.addCall("600111222", "Ana", 2000, 5, CallLog.Calls.INCOMING_TYPE);
        FakeProviders.addCall("611222333", "Bruno", 1000, 5, CallLog.Calls.INCOMING_TYPE);
        MainActivity activity = FakeProviders.startMain();
        RecyclerView.Adapter recents = ((RecyclerView) page(activity, RecentsFragment.class).findViewById(R.id.recycler_view)).getAdapter();
        RecyclerView.Adapter contacts = ((RecyclerView) page(activity, ContactsFragment.class).findViewById(R.id.recycler_view)).getAdapter();
        FakeProviders.await(() -> recents.getItemCount() == 2 && contacts.getItemCount() == 2);

        ((EditText) activity.findViewById(R.id.search_input)).setText("brU");
        FakeProviders.await(() -> recents.getItemCount() == 1 && contacts.getItemCount() == 1);
        // The cancel button clears the typed query.
        activity.findViewById(R.id.cancel_button).performClick();
        FakeProviders.await(() -> recents.getItemCount() == 2 && contacts.getItemCount() == 2);

        activity.findViewById(R.id.key_6).performClick();
        activity.findViewById(R.id.key_0).performClick();
        FakeProviders.await(() -> recents.getItemCount() == 1 && contacts.getItemCount() == 1);
        // Two deletes remove both dialed digits; the empty query lists everything again.
        activity.findViewById(R.id.button_delete).performClick();
        activity.findViewById(R.id.button_delete).performClick();
        FakeProviders.await(() -> recents.getItemCount() == 2 && contacts.getItemCount() == 2);
    }
}
