/*
 * Installs itself as the process-wide uncaught exception handler. It runs the crash reporter first
 * and then passes the exception to the handler that was installed before it.
 */
package app.dialer;

import android.content.Context;

import reporting.ErrorReporter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Context context) {
        this.context = context;
        // The previous handler is saved before being replaced so that uncaughtException can
        // delegate to it.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this::uncaughtException);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            ErrorReporter.Companion.handleCrash(this.context);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        this.defaultHandler.uncaughtException(thread, ex);
    }
}
