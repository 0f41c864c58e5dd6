/*
 * Checks that CrashHandler records each uncaught exception in the "crash_reports" preferences and
 * then hands it to the handler that was the default before it was built. It counts crashes and
 * notes whether CallService was bound when each one happened. A lambda in the test plays that
 * previous handler, and the JVM's original default is put back after each test.
 */
package app.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quanolio.dialer.service.CallService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    /**
     * Captured when the test instance is created, before the test swaps in its own handler, so
     * restore can put the original back.
     */
    private final Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    /**
     * Throwing on a new thread sends the exception to the default uncaught handler. join makes the
     * preferences readable as soon as this returns.
     */
    private static void crash(RuntimeException e) throws InterruptedException {
        Thread thread = new Thread(() -> { throw e; });
        thread.start();
        thread.join();
    }

    @Test
    public void crashIsReportedThenPassedToThePreviousHandler() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the app installs it (as a method reference to CrashHandler.uncaughtException)
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith(CrashHandler.class.getName()));
        List<Throwable> passedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        // Built after the lambda is installed, so the lambda is the handler it must forward to.
        new CrashHandler(context);
        SharedPreferences reports = context.getSharedPreferences("crash_reports", Context.MODE_PRIVATE);

        // While CallService is bound, a crash sets last_in_call. After unbinding, the next crash
        // clears it and the count reaches 2.
        ServiceController<CallService> service = Robolectric.buildService(CallService.class).create().bind();
        RuntimeException duringCall = new RuntimeException("during a call");
        crash(duringCall);
        assertEquals(1, reports.getInt("count", 0));
        assertTrue(reports.getBoolean("last_in_call", false));

        service.unbind();
        RuntimeException afterCall = new RuntimeException("after the call");
        crash(afterCall);
        assertEquals(2, reports.getInt("count", 0));
        assertFalse(reports.getBoolean("last_in_call", true));
        // Both exceptions must reach the previous handler, in the order they were thrown.
        assertEquals(List.of(duringCall, afterCall), passedOn);
    }
}
