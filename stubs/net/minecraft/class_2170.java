package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.function.Predicate;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.server.MinecraftServer;

/** Stand-in for Minecraft's command manager: vanilla's stop and time query gametime, then each mod's commands. */
public class class_2170 {
    public static final int field_31839 = 2;
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public class_2170(MinecraftServer server) {
        dispatcher.register(method_9247("stop").executes(ctx -> {
            ctx.getSource().method_9226(() -> class_2561.method_43470("Stopping the server"), true);
            server.halt(false);
            return 1;
        }));
        dispatcher.register(method_9247("time").then(method_9247("query").then(method_9247("gametime").executes(ctx -> {
            // Gives the server's tick count, unlike vanilla, which reads the world's game time.
            int time = server.method_3780();
            ctx.getSource().method_9226(() -> class_2561.method_43470("The time is " + time), false);
            return time;
        }))));
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null);
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    public static Predicate<class_2168> method_71774(int level) {
        return source -> source.permissionLevel >= level;
    }

    public CommandDispatcher<class_2168> getDispatcher() {
        return dispatcher;
    }
}
