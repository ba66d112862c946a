package net.minecraft;

/** Stand-in for Minecraft's server task: a task queued for the server thread. */
public record class_3738(Runnable task) implements Runnable {
    @Override
    public void run() {
        task.run();
    }
}
