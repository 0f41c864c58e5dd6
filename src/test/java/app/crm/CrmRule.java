package app.crm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import app.dialer.AppPreferences;
import app.websocket.CallSocketListener;
import com.quanolio.dialer.App;
import com.quanolio.dialer.R;
import crm.CrmServer;
import host.InMemoryAndroidKeyStore;
import host.ManifestProviders;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/** Test helper: runs the CRM stand-in on 127.0.0.1 for one test and points the app at it, logged out. */
public final class CrmRule extends ExternalResource {
    public final CrmServer crm = new CrmServer();
    public Application context;
    public AppPreferences prefs;

    @Override
    protected void before() throws Throwable {
        context = RuntimeEnvironment.getApplication();
        ManifestProviders.install();
        // the singletons outlive a test; start each test with the keystore stand-in and fresh ones
        InMemoryAndroidKeyStore.install();
        for (Class<?> type : new Class<?>[]{AppPreferences.class, CrmClient.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        App.clear();
        prefs = AppPreferences.getInstance(context);
        prefs.setString(R.string.crm_base_url_key, crm.start(0));
        prefs.setBoolean(R.string.logged_in, false);
        prefs.setSecureString(R.string.access_token, null);
        CrmClient.Companion.setRefreshingToken(false);
        CallSocketListener.Companion.setCallBeingSaved(false);
        CallSocketListener.Companion.setCallSaved(false);
    }

    @Override
    protected void after() {
        try {
            crm.server.shutdown();
        } catch (Exception ignored) {
        }
    }

    /** The app state a finished login leaves. */
    public void logIn(CrmServer.Account account) throws Exception {
        prefs.setSecureString(R.string.access_token, crm.issueToken(account));
        prefs.setString(R.string.user_id, account.id);
        prefs.setString(R.string.email, account.email);
        prefs.setBoolean(R.string.logged_in, true);
    }

    /** Runs the main looper until the condition holds (CRM replies arrive on it), at most 5 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
