package threading;

import android.os.Process;

/** Runs the wrapped task at the given thread priority (a {@link Process} priority). */
final class PriorityRunnable implements Runnable {
    private final Runnable task;
    private final int priority;

    PriorityRunnable(Runnable task, int priority) {
        this.task = task;
        this.priority = priority;
    }

    @Override
    public void run() {
        Process.setThreadPriority(priority);
        task.run();
    }
}
