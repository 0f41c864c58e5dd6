/*
 * Checks FontsContractCompat.getFont against a registered font provider. A blocking fetch returns
 * the typeface and caches it per request and style. Concurrent non-blocking requests for one key
 * share a single provider query, and each failure reports its own code to the callback. setUp
 * empties FontRequestWorker's typeface cache and registers a fresh provider, so query counts start
 * from zero. Callbacks are posted to a main-looper handler, which await pumps.
 */
package app.fonts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import host.FontProviderStandIn;

@RunWith(RobolectricTestRunner.class)
public class FontsContractCompatTest {
    private static final String AUTHORITY = "host.fonts";
    private static final String PACKAGE = "host.fonts.app";
    /**
     * The certificate the provider is registered with; a request has to list the same bytes to be
     * accepted.
     */
    private static final byte[] CERT = {1, 2, 3};

    private final Context context = RuntimeEnvironment.getApplication();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FontProviderStandIn provider;

    /**
     * Keeps whichever callback arrives; both fields null means no answer yet.
     */
    static class Reply extends FontsContractCompat.FontCallback {
        Typeface typeface;
        Integer error;

        @Override public void onSuccess(Typeface typeface) { this.typeface = typeface; }
        @Override public void onError(int reason) { error = reason; }
    }

    @Before
    public void setUp() {
        FontRequestWorker.typefaceCache.evictAll();
        provider = FontProviderStandIn.register(context, AUTHORITY, PACKAGE, CERT);
    }

    private static FontRequest request(String authority, byte[] cert, String query) {
        // Wraps the single certificate as the only certificate set of the request.
        return new FontRequest(authority, PACKAGE, query, List.of(List.of(cert)));
    }

    /**
     * Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper so posted callbacks
     * run. It returns the reply even if nothing arrived, so the caller's assertions fail.
     */
    private Reply await(Reply reply) throws InterruptedException {
        for (int i = 0; i < 500 && reply.typeface == null && reply.error == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return reply;
    }

    @Test
    public void blockingFetchMakesATypefaceCachedPerRequestAndStyle() throws Exception {
        FontRequest clock = request(AUTHORITY, CERT, "name=AndroidClock");
        Reply first = new Reply();
        // Blocking with a 5000 ms timeout, the typeface comes back directly and is also passed to
        // the callback.
        Typeface typeface = FontsContractCompat.getFont(context, clock, Typeface.NORMAL, true, 5000, handler, first);
        assertNotNull(typeface);
        assertSame(typeface, await(first).typeface);

        Reply cached = new Reply();
        // Non-blocking with timeout 0, the same instance still comes back directly from the cache,
        // and the provider is not queried again.
        assertSame(typeface, FontsContractCompat.getFont(context, clock, Typeface.NORMAL, false, 0, handler, cached));
        assertSame(typeface, await(cached).typeface);
        assertEquals(1, provider.queries.get());
    }

    @Test
    public void concurrentRequestsForOneKeyShareOneFetch() throws Exception {
        FontRequest clock = request(AUTHORITY, CERT, "name=AndroidClock");
        Reply a = new Reply();
        Reply b = new Reply();
        // With nothing cached, a non-blocking call returns null and answers only through the
        // callback. The second call for the same request and style must get the same typeface,
        // with one query in total.
        assertNull(FontsContractCompat.getFont(context, clock, Typeface.BOLD, false, 0, handler, a));
        FontsContractCompat.getFont(context, clock, Typeface.BOLD, false, 0, handler, b);
        assertNotNull(await(a).typeface);
        assertSame(a.typeface, await(b).typeface);
        assertEquals(1, provider.queries.get());
    }

    @Test
    public void failuresGiveTheirErrorCodes() throws Exception {
        Reply missing = new Reply();
        // An unknown authority gives -1 and a certificate mismatch gives -2. A query
        // "AndroidClock" without the name= form gives 3.
        FontsContractCompat.getFont(context, request("nobody.fonts", CERT, "name=AndroidClock"), 0, true, -1, handler, missing);
        assertEquals(Integer.valueOf(-1), await(missing).error);

        Reply wrongCertificate = new Reply();
        FontsContractCompat.getFont(context, request(AUTHORITY, new byte[] {9}, "name=AndroidClock"), 0, true, -1, handler, wrongCertificate);
        assertEquals(Integer.valueOf(-2), await(wrongCertificate).error);

        Reply malformed = new Reply();
        FontsContractCompat.getFont(context, request(AUTHORITY, CERT, "AndroidClock"), 0, false, 0, handler, malformed);
        assertEquals(Integer.valueOf(3), await(malformed).error);
    }
}
