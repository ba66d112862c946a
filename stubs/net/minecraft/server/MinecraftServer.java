package net.minecraft.server;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import net.minecraft.class_3324;
import net.minecraft.class_3738;
import net.minecraft.class_4093;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Stand-in for Minecraft's server: the tick loop at 20 ticks a second and its tasks, with no worlds or players. */
public abstract class MinecraftServer extends class_4093<class_3738> {
    protected static final Logger LOGGER = LogManager.getLogger();
    private static final long TICK_NANOS = 50_000_000L;
    private final class_3324 playerList = new class_3324();
    private volatile boolean running = true;
    private volatile int ticks;
    private long nextTickTime;
    /** When the status shown to pinging clients was last refreshed. */
    private long lastServerStatus;

    protected MinecraftServer() {
        super("Server thread");
    }

    @Override
    protected class_3738 createTask(Runnable runnable) {
        return new class_3738(runnable);
    }

    public int method_3780() {
        return ticks;
    }

    public boolean method_3806() {
        return running;
    }

    public Thread method_3777() {
        return thread;
    }

    public class_3324 method_3760() {
        return playerList;
    }

    protected void runServer() {
        while (running) {
            // Each tick is due 50 ms after it began; Minecraft's loop also catches up on late
            // ticks.
            nextTickTime = System.nanoTime() + TICK_NANOS;
            tickServer(() -> System.nanoTime() < nextTickTime);
            waitUntilNextTick();
        }
        LOGGER.info("Stopping server");
    }

    public void tickServer(BooleanSupplier hasTimeLeft) {
        // Only counts and runs children; Minecraft's also autosaves.
        ticks++;
        tickChildren();
    }

    protected abstract void tickChildren();

    protected void waitUntilNextTick() {
        method_16208();
    }

    /** Runs queued tasks until the next tick is due. */
    protected void method_16208() {
        method_5383();
        long left;
        while ((left = getNextTickTime() - System.nanoTime()) > 0) {
            LockSupport.parkNanos(this, left);
            method_5383();
        }
    }

    protected long getNextTickTime() {
        return nextTickTime;
    }

    /** The stand-in host halts only from its own server thread, so it never waits for it. */
    public void halt(boolean wait) {
        running = false;
    }

    public void method_39218(boolean suppressLogs, boolean flush, boolean force) {
        method_3760().method_14617();
        method_3723(suppressLogs, flush, force);
    }

    /** The stand-in host has no worlds, so there is nothing to write. */
    public void method_3723(boolean suppressLogs, boolean flush, boolean force) {
        if (!suppressLogs) {
            LOGGER.info("Saving worlds");
        }
    }
}
