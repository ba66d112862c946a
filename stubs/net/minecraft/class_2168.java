package net.minecraft;

import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Stand-in for Minecraft's command source: its permission level, with replies shown on the server console. */
public class class_2168 {
    private static final Logger LOGGER = LogManager.getLogger();
    final int permissionLevel;

    public class_2168(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    /** The stand-in host has no players, so there are no other operators to broadcast to. */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        LOGGER.info(plain(feedback.get()));
    }

    public void method_9213(class_2561 message) {
        LOGGER.error(plain(message));
    }

    /** The console shows text without its formatting codes. */
    private static String plain(class_2561 text) {
        return text.string().replaceAll("§.", "");
    }
}
