/*
 * Checks how CallUtils.placeCall picks an account, using Robolectric's Telecom shadow. With a
 * default outgoing account, the call intent carries that account. Without one, a dialog lists the
 * registered SIMs and the picked item becomes the account. An empty number shows the call_error
 * toast and starts nothing.
 */
package app.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import androidx.appcompat.app.AlertDialog;

import app.loader.FakeProviders;

import com.quanolio.dialer.R;
import com.quanolio.dialer.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallUtilsTest {
    private static MainActivity main() {
        // Providers and call permissions must be in place before the activity is built.
        FakeProviders.install();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void callsOnTheDefaultAccountElseOnTheSimChosenInTheDialog() {
        MainActivity activity = main();
        PhoneAccountHandle sim1 = FakeProviders.sim("sim1", "Movistar");
        PhoneAccountHandle sim2 = FakeProviders.sim("sim2", "Vodafone");
        FakeProviders.setDefaultAccount(sim1);
        CallUtils.placeCall(activity, "600111222", null);
        assertEquals(sim1, shadowOf(activity).getNextStartedActivity().getParcelableExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));

        // Removing the default for "tel" forces the chooser. Idling the main looper lets the
        // dialog appear.
        shadowOf(activity.getSystemService(TelecomManager.class)).removeDefaultOutgoingPhoneAccount("tel");
        CallUtils.placeCall(activity, "600111222", null);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 is the second registered SIM, so clicking it must put sim2 on an ACTION_CALL
        // intent. The expected data string keeps a space after "tel:".
        assertEquals("Vodafone", dialog.getListView().getAdapter().getItem(1).toString());
        shadowOf(dialog.getListView()).performItemClick(1);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel: 600111222", call.getAction() + " " + call.getDataString());
        assertEquals(sim2, call.getParcelableExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));
    }

    @Test
    public void emptyNumberShowsCallErrorAndStartsNothing() {
        MainActivity activity = main();
        CallUtils.placeCall(activity, "", null);
        assertEquals(activity.getString(R.string.call_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
