/*
 * Drives the dialpad bottom sheet in MainActivity. The right button opens it. The keys type
 * digits, star and hash, and delete removes the last character. Call, a long press on key 1, and
 * save contact each start an intent that the test checks. The hide button closes the sheet. Each
 * sheet move is followed by idling the main looper for a second, so the state is read after it
 * settles.
 */
package dialer;

import static app.loader.FakeProviders.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import app.loader.FakeProviders;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.quanolio.dialer.R;
import com.quanolio.dialer.ui.activity.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DialerFragmentTest {
    @Test
    public void dialpadTypesDeletesCallsVoicemailSavesAndHides() {
        FakeProviders.install();
        MainActivity activity = FakeProviders.startMain();
        BottomSheetBehavior<?> sheet = BottomSheetBehavior.from(activity.findViewById(R.id.dialer_fragment));
        // The sheet starts hidden.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());
        activity.findViewById(R.id.right_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());

        // The keys typed are 6, 0, *, 2 and #. The delete below removes the trailing #, which
        // leaves "60*2".
        for (int key : new int[]{R.id.key_6, R.id.key_0, R.id.key_star, R.id.key_2, R.id.key_hex}) {
            activity.findViewById(key).performClick();
        }
        activity.findViewById(R.id.button_delete).performClick();
        assertEquals("60*2", ((EditText) activity.findViewById(R.id.digits_edit_text)).getText().toString());
        // The call uses the typed text as-is, star included.
        activity.findViewById(R.id.button_call).performClick();
        assertEquals(Intent.ACTION_CALL + " tel: 60*2", next(activity));
        // performLongClick returns true only when the long press is handled. On key 1 it dials
        // voicemail.
        assertTrue(activity.findViewById(R.id.key_1).performLongClick());
        assertEquals(Intent.ACTION_CALL + " voicemail:1", next(activity));
        // Saving starts an activity for a result with request code 9 and passes the typed text as
        // the "phone" extra.
        activity.findViewById(R.id.button_save_contact).performClick();
        ShadowActivity.IntentForResult insert = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9, insert.requestCode);
        assertEquals("60*2", insert.intent.getStringExtra("phone"));

        activity.findViewById(R.id.button_hide_dialpad).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());
    }
}
