/*
 * Tests the CRM client button on call-log and contacts rows. Each test builds rows from an
 * in-memory MatrixCursor, and binding or expanding a row starts a lookup against the CRM server
 * that CrmRule holds. The test then waits for the button to change and clicks it, or checks the
 * started intent or the dialog. setUp adds one account and one client phone before every test.
 * Three tests log in first, and one stays logged out to check the login redirect. The last test
 * rebinds holders before replies arrive, so late replies must leave reused views alone.
 */
package app.recents;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.FrameLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.crm.CrmRule;
import com.quanolio.dialer.App;
import com.quanolio.dialer.R;
import com.quanolio.dialer.ui.activity.LoginActivity;
import crm.CrmServer;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CrmClientRowTest {
    /**
     * The rule supplies the CRM server as rule.crm, the logIn step and the static await polling
     * helper used by every test here.
     */
    @Rule public final CrmRule rule = new CrmRule();
    /**
     * Returned by addAccount in setUp; the logged-out test never passes it to logIn.
     */
    private CrmServer.Account account;
    /**
     * A plain AppCompatActivity that supplies the rows' context, hosts the contacts list and
     * records the activities they start.
     */
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        account = rule.crm.addAccount("ana@example.com", "secret");
        // The client is stored with a +34 prefix, but rows carry the bare nine digits "600111222".
        // The known-phone test passes only if the lookup matches the two forms; the client gets id
        // c1.
        rule.crm.addClient("+34600111222", "Ana Cliente");
        // setup() takes the activity through create, start and resume, so it can inflate rows and
        // start intents.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** A bound call-log row; binding runs the CRM lookup. */
    private View recentsRow(String number) throws InterruptedException {
        // Builds a one-row call-log cursor with null cached name and lookup URI, so the row has
        // only the raw number to go on.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", Calls.NUMBER, Calls.CACHED_NAME, Calls.CACHED_LOOKUP_URI,
                Calls.DATE, Calls.DURATION, Calls.TYPE, Calls.CACHED_NUMBER_TYPE, Calls.CACHED_NUMBER_LABEL});
        cursor.addRow(new Object[]{1, number, null, null, System.currentTimeMillis(), 30, 2, 0, null});
        // The adapter is driven by hand rather than attached to a RecyclerView; a FrameLayout
        // serves only as the inflation parent.
        CallLogAdapter adapter = new CallLogAdapter(activity, cursor);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        // Binding starts the lookup, and the button turns visible only when its reply is handled.
        // The logged-out test relies on an unknown number also ending visible, or this wait never
        // succeeds.
        CrmRule.await(() -> holder.itemView.findViewById(R.id.item_client_button).getVisibility() == View.VISIBLE);
        return holder.itemView;
    }

    /**
     * Pops the next activity started through the application and joins action and data, so one
     * assertEquals checks both. If nothing was started, getNextStartedActivity returns null and
     * this line throws.
     */
    private String opened() {
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        return intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void knownPhoneOnARecentsRowOpensTheClientInTheCrm() throws Exception {
        rule.logIn(account);
        View row = recentsRow("600111222");
        // A phone the CRM already knows hides the add-client icon, so the button means open rather
        // than create.
        assertEquals(View.GONE, row.findViewById(R.id.add_client_icon).getVisibility());
        row.findViewById(R.id.item_client_button).performClick();
        // The expected URL comes from the server's own url(), so host and port follow the test
        // server; c1 is the client added in setUp.
        assertEquals(Intent.ACTION_VIEW + " " + rule.crm.server.url("/clients/c1"), opened());
    }

    @Test
    public void unknownPhoneOnAnExpandedContactsRowCreatesTheClientAndOpensIt() throws Exception {
        rule.logIn(account);
        // Contacts rows read phone-data columns: contact id 7, a display name and a number the CRM
        // does not know.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_URI});
        cursor.addRow(new Object[]{1, 7, "Luis", "600999888", null});
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // A change animation could bind a second holder for the same position; without an
        // animator, the holder fetched after the click is the one that shows the result.
        list.setItemAnimator(null); // rebinds the row in place
        list.setAdapter(new ContactsAdapter(activity, cursor));
        // Attaching the list as content lets it measure and lay out, and only then does the
        // adapter create holders.
        activity.setContentView(list);
        // Layout runs on a later main-looper pass, so the test polls until position 0 has a
        // holder.
        CrmRule.await(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_contact_base).performClick(); // expands, which looks up
        // Fetched again after the expand click, because expansion rebinds the row; the await
        // lambda below captures this view.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        CrmRule.await(() -> row.findViewById(R.id.add_client_icon).getVisibility() == View.VISIBLE); // unknown: offers to create
        // The button also shows for an unknown phone, and clicking it asks to create the client.
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_client_button).getVisibility());
        row.findViewById(R.id.item_client_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Creating the client is a server round trip. The test waits until a start is queued and
        // uses peek so opened() still consumes it.
        CrmRule.await(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        // The created client gets id c2, next after setUp's c1.
        assertEquals(Intent.ACTION_VIEW + " " + rule.crm.server.url("/clients/c2"), opened());
        // The server stored the contact's display name as the client name.
        assertEquals("Luis", rule.crm.clients.get("c2").getString("name"));
    }

    @Test
    public void notLoggedInTheClientButtonOpensLoginWithRequest8() throws Exception {
        // Not logged in, the click starts LoginActivity for a result on the activity itself. The
        // activity shadow records that start with its request code, which must be 8.
        recentsRow("600999888").findViewById(R.id.item_client_button).performClick();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(8, login.requestCode);
    }

    @Test
    public void aReplyForARowThatScrolledAwayLeavesTheReusedHolderAlone() throws Exception {
        rule.logIn(account);
        MatrixCursor calls = new MatrixCursor(new String[]{"_id", Calls.NUMBER, Calls.CACHED_NAME, Calls.CACHED_LOOKUP_URI,
                Calls.DATE, Calls.DURATION, Calls.TYPE, Calls.CACHED_NUMBER_TYPE, Calls.CACHED_NUMBER_LABEL});
        // Row 0 is the known phone, so its reply would show the button if applied.
        calls.addRow(new Object[]{1, "600111222", null, null, System.currentTimeMillis(), 30, 2, 0, null});
        // Row 1 has an empty number, so a holder rebound to it must end with the client button
        // gone; a stray reply for row 0 would break that.
        calls.addRow(new Object[]{2, "", null, null, System.currentTimeMillis(), 30, 2, 0, null});
        CallLogAdapter recents = new CallLogAdapter(activity, calls);
        RecyclerView.ViewHolder recentsHolder = recents.onCreateViewHolder(new FrameLayout(activity), 0);
        recents.onBindViewHolder(recentsHolder, 0); // looks up 600111222
        // Rebinding the same holder at once makes the row-0 reply arrive for a holder that now
        // shows row 1.
        recents.onBindViewHolder(recentsHolder, 1); // reused for an unknown caller before the reply

        MatrixCursor contacts = new MatrixCursor(new String[]{"_id", Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_URI});
        contacts.addRow(new Object[]{1, 7, "Luis", "600999888", null});
        contacts.addRow(new Object[]{2, 8, "Marta", "600777666", null});
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setItemAnimator(null);
        ContactsAdapter adapter = new ContactsAdapter(activity, contacts);
        list.setAdapter(adapter);
        activity.setContentView(list);
        CrmRule.await(() -> list.findViewHolderForAdapterPosition(0) != null);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        // The click only requests expansion; the forced measure and layout below apply it straight
        // away, so its lookup starts before the manual rebind.
        holder.itemView.findViewById(R.id.item_contact_base).performClick();
        int exactly = View.MeasureSpec.EXACTLY;
        // Measures with EXACTLY at the list's current size so the forced pass keeps its
        // dimensions.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), exactly), View.MeasureSpec.makeMeasureSpec(list.getHeight(), exactly));
        list.layout(0, 0, list.getWidth(), list.getHeight()); // expands now, which looks up 600999888
        // Rebinds directly, without notifying the list, so the holder now shows row 1 while the
        // lookup for row 0's number is still pending.
        adapter.onBindViewHolder(holder, 1); // reused for Marta before the reply

        // Both numbers being present in App is taken as a sign that both replies were handled.
        // Only then do the two assertions show that neither reply touched the reused holders.
        CrmRule.await(() -> App.contains("600111222") && App.contains("600999888"));
        assertEquals(View.GONE, recentsHolder.itemView.findViewById(R.id.item_client_button).getVisibility());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.item_client_button).getVisibility());
    }
}
