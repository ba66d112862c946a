package net.minecraft;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerConnectionListener;

/** Stand-in for Minecraft's dedicated server: console commands from stdin, the connection listener, the server thread. */
public class class_3176 extends MinecraftServer {
    private final Queue<Runnable> consoleInput = new ConcurrentLinkedQueue<>();
    private final class_2170 commands = new class_2170(this);

    /** Vanilla's server arguments: --port sets the port to listen on. */
    public static void main(String[] args) {
        // Vanilla's main sits in a separate class and reads its other settings from
        // server.properties. This stub takes only --port, and 25565 when it is absent.
        int i = Arrays.asList(args).indexOf("--port");
        new class_3176().start(i < 0 ? 25565 : Integer.parseInt(args[i + 1]));
    }

    private void start(int port) {
        new ServerConnectionListener().startTcpServerListener(port);
        LOGGER.info("Starting server on port {}", port);
        thread = new Thread(this::runServer, name);
        thread.start();
        var console = new class_2168(4);
        var reader = new Thread(() -> new BufferedReader(new InputStreamReader(System.in)).lines()
            .forEach(line -> handleConsoleInput(line, console)), "Server console handler");
        reader.setDaemon(true);
        reader.start();
    }

    public void handleConsoleInput(String command, class_2168 source) {
        consoleInput.add(() -> {
            try {
                commands.getDispatcher().execute(command, source);
            } catch (IllegalArgumentException e) {
                source.method_9213(class_2561.method_43470(e.getMessage()));
            }
        });
    }

    public void method_13941() {
        Runnable command;
        while ((command = consoleInput.poll()) != null) {
            command.run();
        }
    }

    @Override
    protected void tickChildren() {
        method_13941();
    }
}
