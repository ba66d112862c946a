package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.LockSupport;

/** Stand-in for Minecraft's task executor: tasks queued from any thread and run on its own thread. */
public abstract class class_4093<R extends Runnable> implements Executor {
    protected final String name;
    protected volatile Thread thread;
    private final Queue<R> tasks = new ConcurrentLinkedQueue<>();

    protected class_4093(String name) {
        this.name = name;
    }

    protected abstract R createTask(Runnable runnable);

    @Override
    public void execute(Runnable runnable) {
        // Always queues; Minecraft's executor runs a task at once on its own thread.
        tasks.add(createTask(runnable));
        LockSupport.unpark(thread);
    }

    public void method_5383() {
        R task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }
}
