/*
 * Checks the recents page. It first shows the empty state, then call-log rows with missed-call
 * styling, relative time, duration and number type. Expanding a row gives buttons that start call,
 * SMS, view or insert-contact intents, and the fast scroller appears only once the list outgrows
 * the screen. The page and text helpers here are shared by the other fragment tests.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CallLog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.loader.FakeProviders;

import com.quanolio.dialer.R;
import com.quanolio.dialer.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecentsFragmentTest {
    /**
     * Returns the view of the first attached fragment of the given type; throws AssertionError if
     * none is attached.
     */
    static <T extends Fragment> View page(MainActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.requireView();
        throw new AssertionError(type);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void emptyStateThenCallLogRowsThatExpandAndCallSmsOrAddContact() {
        FakeProviders.install();
        MainActivity activity = FakeProviders.startMain();
        View root = page(activity, RecentsFragment.class);
        FakeProviders.await(() -> root.findViewById(R.id.empty_state).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.empty_recents_title), text(root, R.id.title));

        long now = System.currentTimeMillis();
        // The missed call, a minute old, sorts above the hour-old one. The second call has no
        // name, so it is stored with numbertype 0 as an unknown number.
        FakeProviders.addCall("600111222", "Ana", now - 60_000, 65, CallLog.Calls.MISSED_TYPE);
        FakeProviders.addCall("611222333", null, now - 3_600_000, 12, CallLog.Calls.OUTGOING_TYPE);
        RecyclerView list = root.findViewById(R.id.recycler_view);
        FakeProviders.await(() -> list.getChildCount() == 2 && root.findViewById(R.id.empty_state).getVisibility() == View.GONE);

        View missed = list.getChildAt(0);
        assertEquals("Ana", text(missed, R.id.item_contact_name));
        // A missed call shows its name in accent_6 with the missed-call icon.
        assertEquals(ContextCompat.getColor(activity, R.color.accent_6), ((TextView) missed.findViewById(R.id.item_contact_name)).getCurrentTextColor());
        assertEquals(R.drawable.ic_call_missed_24dp, shadowOf(((ImageView) missed.findViewById(R.id.item_photo)).getDrawable()).getCreatedFromResId());
        assertEquals("1 minute ago", text(missed, R.id.item_contact_info));
        // 65 s is shown as 01:05 followed by the number type label Mobile. The nameless call shows
        // only its 12 s as 00:12.
        assertEquals("01:05, Mobile", text(missed, R.id.item_expanded_contact_info));
        assertEquals("00:12", text(list.getChildAt(1), R.id.item_expanded_contact_info));

        missed.findViewById(R.id.item_contact_base).performClick();
        FakeProviders.await(() -> list.getChildAt(0).findViewById(R.id.item_contact_expanded).getVisibility() == View.VISIBLE);
        View row = list.getChildAt(0);
        row.findViewById(R.id.item_call_button).performClick();
        assertEquals(Intent.ACTION_CALL + " tel: 600111222", FakeProviders.next(activity));
        row.findViewById(R.id.item_sms_button).performClick();
        assertEquals(Intent.ACTION_SENDTO + " smsto:600111222", FakeProviders.next(activity));
        row.findViewById(R.id.item_contact_button).performClick();
        // Ana is a known contact, so her button opens a view intent. The nameless number gets
        // ACTION_INSERT instead, with the number in the phone extra, compared after stripping
        // non-digits.
        assertEquals(Intent.ACTION_VIEW, FakeProviders.next(activity).split(" ")[0]);
        list.getChildAt(1).findViewById(R.id.item_contact_button).performClick();
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("611222333", insert.getStringExtra("phone").replaceAll("\\D", ""));

        assertEquals(View.GONE, root.findViewById(R.id.fast_scroller).getVisibility()); // two rows fit
        // Thirty more outgoing calls bring the count to 32. The wait also requires no pending
        // layout, so the scroller's visibility has been updated.
        for (int i = 0; i < 30; i++) FakeProviders.addCall("6000000" + (10 + i), null, now - i, 1, CallLog.Calls.OUTGOING_TYPE);
        FakeProviders.await(() -> list.getAdapter().getItemCount() == 32 && !list.isLayoutRequested());
        assertEquals(View.VISIBLE, root.findViewById(R.id.fast_scroller).getVisibility());
    }
}
