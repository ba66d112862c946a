/*
 * Checks the mod end to end by starting a separate JVM per test in a fresh temporary folder,
 * typing console commands on its standard input and matching lines of its output. A background
 * thread copies every output line into a queue, and each await call takes lines from that queue in
 * order. A line before a match is therefore gone, so the awaits in a test must follow the order in
 * which the server prints. The last test builds the command dispatcher in this JVM instead, to
 * check the permission level.
 */
package ax.arm32.minecraft.tickstasis;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.class_2168;
import net.minecraft.class_2170;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TickStasisTest {
    @TempDir
    Path dir;

    /** The stand-in server started as the README starts it, in its own folder on a free port. */
    final class Server implements AutoCloseable {
        final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        final Process process;
        final int port;

        Server() throws Exception {
            // Binding port 0 lets the system pick a free port; the socket is closed again at once
            // so the server can bind that same port.
            try (var socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            // Runs the same java executable and class path as the tests. The working directory is
            // the per-test folder, so config/tickstasis.properties starts absent unless a test
            // writes it first. Standard error is merged into standard output so log lines from
            // both streams reach one queue.
            process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.fabricmc.loader.Launcher", "--port", "" + port)
                .directory(dir.toFile()).redirectErrorStream(true).start();
            // Reading the output lines blocks, so it needs its own thread for the test to poll
            // with a timeout.
            new Thread(() -> {
                try {
                    process.inputReader().lines().forEach(lines::add);
                } catch (UncheckedIOException e) {
                    // The output closes when the process is ended.
                }
            }).start();
            // This line is logged only after the listener has bound the port, so join() can
            // connect once this returns.
            await("Starting server on port");
        }

        void type(String line) throws Exception {
            // The newline ends the line, so the server's console reader sees the command.
            process.getOutputStream().write((line + "\n").getBytes());
            process.getOutputStream().flush();
        }

        /** Skips printed lines up to the first that holds the text. */
        void await(String text) throws Exception {
            // The 10-second limit applies to each line, not to the whole wait. A server that keeps
            // printing unrelated lines can delay the failure.
            for (String line; (line = lines.poll(10, SECONDS)) != null; ) {
                if (line.contains(text)) {
                    return;
                }
            }
            fail("No line with " + text);
        }

        /** A connection that sends a line, as a joining player does. */
        Socket join() throws Exception {
            var socket = new Socket("localhost", port);
            // A bare connection is not enough: the server counts a connection as a login attempt
            // only once bytes arrive on it.
            socket.getOutputStream().write('\n');
            return socket;
        }

        @Override
        public void close() {
            // The server is killed rather than stopped. In stopWhilePaused it has already exited
            // by this point.
            process.destroyForcibly();
        }
    }

    @Test
    void startsPaused() throws Exception {
        try (var server = new Server()) {
            server.await("Server paused");
        }
    }

    @Test
    void configWithAutoPauseOffStartsRunning() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // The file is written before the server starts, so the value is there when the server
        // first reads its configuration.
        Files.writeString(dir.resolve("config/tickstasis.properties"), "autoPauseEnabled=false");
        try (var server = new Server()) {
            server.type("tickstasis");
            server.await("[TickStasis] Auto-Pause: Off | Server: Running");
        }
    }

    @Test
    void status() throws Exception {
        try (var server = new Server()) {
            server.await("Server paused");
            server.type("tickstasis");
            server.await("[TickStasis] Auto-Pause: On | Server: Paused");
        }
    }

    @Test
    void autoPauseOffIsSavedAndResumes() throws Exception {
        try (var server = new Server()) {
            server.type("tickstasis autopause false");
            server.await("[TickStasis] Auto-Pause: Off");
            server.await("Server resumed");
            // The setting must also be on disk, not only in effect.
            assertTrue(Files.readString(dir.resolve("config/tickstasis.properties")).contains("autoPauseEnabled=false"));
        }
    }

    @Test
    void pauseSavesOnTheNextTick() throws Exception {
        try (var server = new Server()) {
            server.type("tickstasis resume");
            server.await("Server resumed");
            server.type("tickstasis pause");
            // The pause is expected to wait one tick, then save the worlds, then report the pause.
            // The awaits check this order.
            server.await("Pausing server in 1 tick(s): Manual pause via command");
            server.await("Saving worlds");
            server.await("Server paused");
            server.type("tickstasis pause");
            server.await("Server is already paused!");
        }
    }

    @Test
    void resumeOnlyWhenPaused() throws Exception {
        try (var server = new Server()) {
            server.type("tickstasis resume");
            server.await("Server resumed");
            server.type("tickstasis resume");
            server.await("Server is not paused!");
        }
    }

    @Test
    void onlyTheLastDisconnectPauses() throws Exception {
        // Try-with-resources closes in reverse order, so both sockets close before the server is
        // killed.
        try (var server = new Server(); var first = server.join(); var second = server.join()) {
            server.await("Server resumed");
            first.close();
            // The wait gives the server time to handle the first disconnect. The status must then
            // still read Running while one connection stays open.
            Thread.sleep(500);
            server.type("tickstasis");
            server.await("Server: Running");
            second.close();
            server.await("Pausing server in 1 tick(s): All players have disconnected");
        }
    }

    @Test
    void noPauseWithAutoPauseOff() throws Exception {
        try (var server = new Server(); var player = server.join()) {
            server.type("tickstasis autopause false");
            server.await("Server resumed");
            player.close();
            Thread.sleep(500);
            server.type("tickstasis");
            server.await("Server: Running");
        }
    }

    @Test
    void loginAttemptResumes() throws Exception {
        try (var server = new Server()) {
            server.await("Server paused");
            // The newline is sent before the close, so the server still reads it as a login
            // attempt.
            server.join().close();
            server.await("Resuming server: Player is attempting to join");
        }
    }

    @Test
    void ticksStayFrozenWhilePaused() throws Exception {
        try (var server = new Server()) {
            // The reply carries the server's tick count. At 20 ticks a second, one second of
            // running would show about 20. Reading 0 twice shows the count never moved while
            // paused.
            server.type("time query gametime");
            server.await("The time is 0");
            Thread.sleep(1000);
            server.type("time query gametime");
            server.await("The time is 0");
        }
    }

    @Test
    void stopWhilePaused() throws Exception {
        try (var server = new Server()) {
            server.await("Server paused");
            server.type("stop");
            // stop is queued for the server thread like any console command. The process must end
            // by itself within 10 seconds and exit with status 0.
            assertTrue(server.process.waitFor(10, SECONDS));
            assertEquals(0, server.process.exitValue());
        }
    }

    @Test
    void onlyOperatorsMayUseTheCommand() {
        // Registers the command through the static registration event. The class_2170 constructor
        // fires that event, so this call must come first. A null server is enough because neither
        // stop nor time is run here.
        new TickStasis().onInitializeServer();
        var dispatcher = new class_2170(null).getDispatcher();
        // Level 1 fails the requirement, so the dispatcher finds no node and throws. Level 2
        // passes, and the status command returns 1.
        assertThrows(IllegalArgumentException.class, () -> dispatcher.execute("tickstasis", new class_2168(1)));
        assertEquals(1, dispatcher.execute("tickstasis", new class_2168(2)));
    }
}
