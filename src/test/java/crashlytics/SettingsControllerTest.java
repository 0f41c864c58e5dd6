/*
 * Tests the Crashlytics SettingsController against a local MockWebServer. initSettings and
 * fetchSettings are chained through a direct executor, and the fetch proceeds only once data
 * collection is enabled on the arbiter. The served "status" and "update_required" decide what
 * follows the settings GET: a POST that creates the app, then a fresh GET; a second GET for a
 * configured app; a PUT that updates the app; or just a logged error on a failed fetch. Responses
 * are served in the order they are enqueued.
 */
package crashlytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.internal.common.DataCollectionArbiter;
import com.google.firebase.crashlytics.internal.common.IdManager;

import host.ManifestProviders;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class SettingsControllerTest {
    private static final String SETTINGS_PATH = "/spi/v2/platforms/android/gmp/1:000000000000:android:0000000000000000/settings";
    private static final String APPS_PATH = "/spi/v1/platforms/android/apps";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Tasks handed to this executor run immediately on the calling thread.
     */
    private final Executor direct = Runnable::run;
    private final MockWebServer server = new MockWebServer();
    private FirebaseApp app;
    private DataCollectionArbiter arbiter;
    private SettingsController controller;

    @Before
    public void setUp() throws Exception {
        // com.crashlytics.ApiEndpoint (res/values/libs.xml) points here
        server.start(InetAddress.getByName("127.0.0.1"), 8797);
        ManifestProviders.install();
        app = FirebaseApp.getInstance(); // the app's own, started from res/values/firebase.xml
        arbiter = new DataCollectionArbiter(app);
        controller = new SettingsController(app, context, new IdManager(context, context.getPackageName(), null, arbiter), arbiter);
        // Setup requires initialize to succeed before any test runs.
        assertTrue(controller.initialize());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Serves one settings response with the given app status, an app URL ending in APPS_PATH, org
     * id org-1 and the update flag. Requests are checked by path only.
     */
    private void serveSettings(String status, boolean updateRequired) {
        server.enqueue(new MockResponse().setBody("{\"app\":{\"status\":\"" + status + "\",\"url\":\"https://crashlytics.invalid"
                + APPS_PATH + "\",\"org_id\":\"org-1\",\"update_required\":" + updateRequired + "}}"));
    }

    /**
     * The fetch waits for collection to be allowed, so enabling it after the call releases the
     * queued fetch.
     */
    private void run() {
        controller.fetchSettings(direct, controller.initSettings(context, app, direct));
        // the manifest turns collection off until the user allows crash reporting
        arbiter.setCrashlyticsDataCollectionEnabled(true);
    }

    /**
     * Waits up to 5 seconds for the next request. null means none arrived in time. Requests are
     * checked in the order they arrived, by method and path.
     */
    private RecordedRequest next(String method, String path) throws InterruptedException {
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull(request);
        assertEquals(method, request.getMethod());
        assertEquals(path, request.getRequestUrl().encodedPath());
        return request;
    }

    @Test
    public void nothingIsSentBeforeDataCollectionIsAllowed() {
        // The same call as run(), but without enabling collection. The server must therefore see
        // zero requests.
        serveSettings("configured", false);
        controller.fetchSettings(direct, controller.initSettings(context, app, direct));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void newAppIsCreatedThenSettingsAreFetchedAgain() throws Exception {
        // A "new" app leads to a POST carrying the org id and package name, then a fresh GET that
        // returns "activated": three requests in total.
        serveSettings("new", false);
        server.enqueue(new MockResponse());
        serveSettings("activated", false);
        run();
        next("GET", SETTINGS_PATH);
        String form = next("POST", APPS_PATH).getBody().readUtf8();
        assertTrue(form.contains("org-1") && form.contains(context.getPackageName()));
        next("GET", SETTINGS_PATH);
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void configuredAppFetchesSettingsAgain() throws Exception {
        // A "configured" app fetches settings a second time, and nothing else is sent.
        serveSettings("configured", false);
        serveSettings("configured", false);
        run();
        next("GET", SETTINGS_PATH);
        next("GET", SETTINGS_PATH);
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void requiredUpdateUpdatesTheApp() throws Exception {
        // With update_required true on an activated app, the follow-up is a PUT and not a POST.
        serveSettings("activated", true);
        server.enqueue(new MockResponse());
        run();
        next("GET", SETTINGS_PATH);
        next("PUT", APPS_PATH);
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void failedFetchIsLogged() {
        // A 500 response produces no further requests, only an error line under the
        // FirebaseCrashlytics tag.
        server.enqueue(new MockResponse().setResponseCode(500));
        run();
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").stream()
                .anyMatch(log -> log.msg.equals("Error fetching settings.")));
    }
}
