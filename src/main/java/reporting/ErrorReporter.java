package reporting;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Crash reporting. CallService registers the reporter while it is bound, so a crash is known to
 * have happened during a call. Each crash is kept in the "crash_reports" preferences (count, time,
 * call state); when Firebase is set up it is also logged to Crashlytics, whose report the handler
 * after CrashHandler sends.
 */
public final class ErrorReporter {
    public static final ErrorReporter instance = new ErrorReporter();
    public static final Companion Companion = new Companion();

    private volatile boolean inCall;

    private ErrorReporter() {}

    public void register(Context context) {
        inCall = true;
    }

    public void unregister(Context context) {
        inCall = false;
    }

    public static final class Companion {
        private Companion() {}

        public void handleCrash(Context context) {
            SharedPreferences prefs = context.getSharedPreferences("crash_reports", Context.MODE_PRIVATE);
            // commit, not apply: the process is about to die.
            prefs.edit().putInt("count", prefs.getInt("count", 0) + 1)
                    .putLong("last_time", System.currentTimeMillis())
                    .putBoolean("last_in_call", instance.inCall).commit();
            if (!FirebaseApp.getApps(context).isEmpty()) {
                FirebaseCrashlytics.getInstance().log(instance.inCall ? "Crash during a call" : "Crash");
            }
        }
    }
}
