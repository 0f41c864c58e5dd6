package utils;

import android.os.SystemClock;
import android.text.format.DateUtils;

/**
 * Stopwatch for the call clock: the time from start() to stop(), or to now while running, as
 * MM:SS (H:MM:SS past an hour).
 */
public class Stopwatch {
    private long startedAt;
    private long stoppedAt;
    private boolean running;

    public void start() {
        startedAt = SystemClock.elapsedRealtime();
        running = true;
    }

    public void stop() {
        stoppedAt = SystemClock.elapsedRealtime();
        running = false;
    }

    public String getElapsedTime() {
        long end = running ? SystemClock.elapsedRealtime() : stoppedAt;
        return DateUtils.formatElapsedTime((end - startedAt) / 1000);
    }
}
