package threading;

import h3.q_2;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import threading.b_2;

public class NamedThreadFactory implements java.util.concurrent.ThreadFactory {

    private final String name;

    public NamedThreadFactory(String name) {
        q_2.k(name, "Name must not be null");
        this.name = name;
    }

    @Override
    public final Thread newThread(Runnable r) {
        // Every thread from this factory gets the same name, so names do not tell its threads
        // apart.
        Thread result = defaultFactory.newThread(new b_2(r, 0));
        result.setName(name);
        return result;
    }

    private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
}
