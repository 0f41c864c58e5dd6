package logging;

import android.util.Log;

import java.nio.charset.StandardCharsets;

import network.NetworkError;
import timber.log.Timber;

/** The app's log: static calls that go to Timber, written out by the installed {@link Handler}. */
public final class AppLog {
    private AppLog() {}

    /** Where log lines go; installing one replaces the previous one. */
    public abstract static class Handler extends Timber.Tree {}

    /** Writes to logcat under the app's tag. */
    public static class DefaultHandler extends Handler {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            Log.println(priority, tag != null ? tag : "Dialer", message);
        }
    }

    public static void setHandler(Handler handler) {
        Timber.uprootAll();
        Timber.plant(handler);
    }

    public static void debug(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void info(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void warn(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void error(String message, Object... args) {
        Timber.e(message, args);
    }

    public static void exception(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    /** Logs a failed request with the server's reply (headers and body). */
    public static void logError(NetworkError error) {
        Timber.e(error, "Request failed: %s %s", error.getResponse().getHeaders(),
                new String(error.getResponse().getData(), StandardCharsets.UTF_8));
    }
}
