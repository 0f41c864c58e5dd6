/*
 * Hands thread creation to the JDK default thread factory, wraps each task in a PriorityRunnable
 * with a priority argument of 0, and gives every created thread the same fixed name.
 */
package threading;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements java.util.concurrent.ThreadFactory {

    private final String name;

    public NamedThreadFactory(String name) {
        Preconditions.checkNotNull(name, "Name must not be null");
        this.name = name;
    }

    @Override
    public final Thread newThread(Runnable r) {
        Thread result = defaultFactory.newThread(new PriorityRunnable(r, 0));
        result.setName(name);
        return result;
    }

    /**
     * Field initializers run before the constructor body, so this factory already exists by the
     * time newThread can be called.
     */
    private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
}
