package app.fonts;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import androidx.core.util.Consumer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** The font fetch thread and the hand-offs to and from it (as androidx.core's provider RequestExecutor). */
final class TypefaceExecutors {
    private TypefaceExecutors() {}

    /** One named thread at the given priority, ended after keepAliveMillis without work. */
    static ExecutorService createExecutor(String threadName, int priority, int keepAliveMillis) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, keepAliveMillis, TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque<>(), task -> new Thread(() -> {
                    Process.setThreadPriority(priority);
                    task.run();
                }, threadName));
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /** Runs callable on executor and hands its result (null if it threw) to consumer on the calling thread's looper. */
    static <T> void execute(Executor executor, Callable<T> callable, Consumer<T> consumer) {
        Looper looper = Looper.myLooper();
        Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        executor.execute(() -> {
            T result;
            try {
                result = callable.call();
            } catch (Exception e) {
                result = null;
            }
            T reply = result;
            handler.post(() -> consumer.accept(reply));
        });
    }

    /** Waits up to timeoutMillis for callable's result; running out of time is an interrupt. */
    static <T> T submit(ExecutorService executor, Callable<T> callable, int timeoutMillis)
            throws InterruptedException {
        Future<T> future = executor.submit(callable);
        try {
            return future.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        } catch (TimeoutException e) {
            throw new InterruptedException("timeout");
        }
    }
}
