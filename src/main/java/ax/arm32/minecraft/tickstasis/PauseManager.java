/*
 * Holds the pause state: a target value compared with server.method_3780(), the auto-pause flag,
 * and the properties file that stores that flag. pauseServer lowers the target so a pause takes
 * effect a given number of ticks ahead, and isPaused reports whether it has been reached.
 * resumeServer clears the target and unparks the thread returned by method_3777(), which the
 * server mixin parks while paused. Atomics and the volatile server field let Netty handler threads
 * and the server thread share this state.
 */
package ax.arm32.minecraft.tickstasis;

import ax.arm32.minecraft.tickstasis.mixin.MinecraftServerAccessor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.LockSupport;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

public final class PauseManager {
    @Nullable
    public static volatile MinecraftServer server = null;
    /**
     * Starts at 0, so isPaused() becomes true as soon as method_3806() holds, and stays true until
     * resumeServer or a config with auto-pause off sets NOT_PAUSED.
     */
    private static final AtomicLong pausedSince = new AtomicLong(0);
    private static final long NOT_PAUSED = Long.MAX_VALUE;
    private static final AtomicBoolean autoPauseEnabled = new AtomicBoolean(true);
    private static final Path CONFIG_PATH = Paths.get("config", "tickstasis.properties");

    public static boolean isAutoPauseEnabled() {
        return autoPauseEnabled.get();
    }

    public static void setAutoPauseEnabled(boolean enabled) {
        autoPauseEnabled.set(enabled);
        TickStasis.logger.info("Auto-pause {}", enabled ? "enabled" : "disabled");
        saveConfig();

        // If disabled, resume server immediately
        if (!enabled) {
            resumeServer("Auto-pause was disabled");
        }
    }

    public static boolean isPaused() {
        // Copied to a local so the null check and the calls use the same reference even if the
        // volatile field changes meanwhile.
        var server = PauseManager.server;
        return server != null
            && server.method_3780() >= pausedSince.get()
            && server.method_3806();
    }

    public static void pauseServer(String reason, int delay) {
        var server = PauseManager.server;
        if (server == null) return;
        var newPauseTick = server.method_3780() + delay;
        // Keeps the earliest target, so a later request never postpones one already scheduled.
        // Example: with method_3780() at 100 and delay 1, the target becomes 101 unless it is
        // already lower.
        var oldPauseTick = pausedSince.getAndUpdate(x -> Math.min(newPauseTick, x));
        // Compared against the previous target, so a pause already in effect is neither logged nor
        // scheduled a second time.
        boolean wasPaused = oldPauseTick <= server.method_3780();
        if (!wasPaused && server.method_3806()) {
            TickStasis.logger.info("Pausing server in {} tick(s): {}", delay, reason);
            ((MinecraftServerAccessor) server).setLastServerStatus(0);
            server.execute(() -> {
                try {
                    server.method_39218(false, false, false);
                } catch (NoSuchMethodError ex) {
                    // Fallback when method_39218 is unavailable
                    server.method_3760().method_14617();
                    server.method_3723(false, false, false);
                }
            });
        }
    }

    public static void pauseServer(String reason) {
        pauseServer(reason, 1);
    }

    public static void resumeServer(String reason) {
        var server = PauseManager.server;
        if (server == null) return;
        TickStasis.logger.info("Resuming server: {}", reason);
        // Cleared before unparking so the woken server thread re-checks isPaused() and sees false.
        pausedSince.set(NOT_PAUSED);
        LockSupport.unpark(server.method_3777());
    }

    public static void loadConfig() {
        if (!Files.exists(CONFIG_PATH)) {
            TickStasis.logger.info("No config file found, using defaults");
            return;
        }

        var props = new Properties();
        try (InputStream in = Files.newInputStream(CONFIG_PATH)) {
            props.load(in);
            // A missing key defaults to true; any value other than "true" in any letter case reads
            // as false.
            boolean enabled = Boolean.parseBoolean(props.getProperty("autoPauseEnabled", "true"));
            autoPauseEnabled.set(enabled);
            if (!enabled) {
                pausedSince.set(NOT_PAUSED);
            }
            TickStasis.logger.info("Loaded config: autoPauseEnabled={}", enabled);
        } catch (IOException e) {
            TickStasis.logger.warn("Failed to load config file", e);
        }
    }

    private static void saveConfig() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            var props = new Properties();
            props.setProperty("autoPauseEnabled", String.valueOf(autoPauseEnabled.get()));
            try (OutputStream out = Files.newOutputStream(CONFIG_PATH)) {
                props.store(out, "TickStasis Configuration");
            }
            TickStasis.logger.debug("Config saved");
        } catch (IOException e) {
            TickStasis.logger.warn("Failed to save config file", e);
        }
    }
}
