/*
 * Replaces the contacts and call-log content providers with one in-memory SQLite table and
 * prepares the rest the main screen needs. That is granted permissions, registered SIM accounts, a
 * default outgoing account, and a fresh AppPreferences over the in-memory keystore. Tests call
 * install first, then add rows, start MainActivity and poll with await. Each insert notifies its
 * URI, and each query's cursor watches that URI, so loaders reload when rows are added.
 */
package app.loader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import app.dialer.AppPreferences;

import com.quanolio.dialer.ui.activity.MainActivity;

import host.InMemoryAndroidKeyStore;
import host.ManifestProviders;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Test support: SQLite stand-ins for the contacts and call-log providers (their column names), SIMs, permissions. */
public class FakeProviders extends ContentProvider {
    /**
     * Opened in onCreate; the columns of both providers live in its single table t.
     */
    private SQLiteDatabase db;

    /** Also grants the main screen's permissions and gives AppPreferences its secure store (the CRM client reads it). */
    public static void install() {
        ManifestProviders.install();
        InMemoryAndroidKeyStore.install();
        // Dropping the singleton makes the next getInstance build on the keystore just installed.
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        // The same class answers both authorities, so tests and loaders go through the usual
        // resolver URIs.
        Robolectric.setupContentProvider(FakeProviders.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(FakeProviders.class, CallLog.AUTHORITY);
        grantAll();
    }

    public static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * A phone row: display_name also serves as sort_key, data1 holds the number, and starred is
     * stored as 1 or 0.
     */
    public static void addContact(long id, String name, String number, boolean starred) {
        insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "contact_id", id, "display_name", name, "sort_key", name,
                "data1", number, "starred", starred ? 1 : 0);
    }

    /** name null: not a contact. */
    public static void addCall(String number, String name, long date, long duration, int type) {
        // Named callers get TYPE_MOBILE, shown in recents as "Mobile"; unknown ones get 0.
        insert(CallLog.Calls.CONTENT_URI, "number", number, "name", name, "date", date, "duration", duration, "type", type,
                "numbertype", name == null ? 0 : ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
    }

    private static void insert(Uri uri, Object... pairs) {
        ContentValues v = new ContentValues();
        // Arguments alternate column name and value. Each value is stored as its string, with null
        // kept as SQL NULL. INTEGER-affinity columns turn numeric strings back into integers, so
        // date sorting stays numeric.
        for (int i = 0; i < pairs.length; i += 2) v.put((String) pairs[i], pairs[i + 1] == null ? null : pairs[i + 1].toString());
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, v);
    }

    /** Registers an enabled SIM account. */
    public static PhoneAccountHandle sim(String id, String label) {
        TelecomManager telecom = RuntimeEnvironment.getApplication().getSystemService(TelecomManager.class);
        PhoneAccountHandle handle = new PhoneAccountHandle(new ComponentName("com.android.phone", "Sim"), id);
        telecom.registerPhoneAccount(PhoneAccount.builder(handle, label).build());
        // Enabled as well as registered, so the account is offered for calls.
        shadowOf(telecom).enablePhoneAccount(handle, true);
        return handle;
    }

    public static void setDefaultAccount(PhoneAccountHandle handle) {
        // Sets the default for the "tel" scheme, the one CallUtilsTest removes.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelecomManager.class)).setDefaultOutgoingPhoneAccount("tel", handle);
    }

    /** The main screen, calling on a default SIM. */
    public static MainActivity startMain() {
        // A default SIM lets calls start directly without the account chooser.
        setDefaultAccount(sim("sim1", "SIM 1"));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Action and data of the next started activity. */
    public static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Yields strings such as "android.intent.action.SENDTO smsto:600111222". It throws if no
        // activity was started.
        return intent.getAction() + " " + intent.getDataString();
    }

    /** Runs the main looper until the condition holds (loaders load on worker threads), at most 5 s. */
    public static void await(BooleanSupplier condition) {
        // Up to 250 rounds of a 20 ms sleep and a main-looper idle, about 5 s. The final check
        // makes a timeout fail the test.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Override
    public boolean onCreate() {
        // With a null path the database lives in memory only and goes away with this provider
        // instance.
        db = SQLiteDatabase.create(null);
        // Column names match those the contacts Phone and CallLog.Calls loaders ask for. Columns
        // without a type accept any value.
        db.execSQL("CREATE TABLE t (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name, sort_key, data1, data4, photo_uri,"
                + " starred INTEGER, number, name, lookup_uri, date INTEGER, duration INTEGER, type INTEGER, numbertype INTEGER, numberlabel)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The URI does not pick a table; projection, selection and sort come from the caller. The
        // notification URI lets insert's notifyChange reach this cursor's observers.
        Cursor c = db.query("t", projection, selection, args, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        db.insert("t", null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // Returns the collection URI, not a row URI.
        return uri;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Delete and update change nothing and report zero rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
