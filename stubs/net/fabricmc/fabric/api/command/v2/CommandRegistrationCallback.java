package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2168;

/** Stand-in for Fabric API's command registration event, fired when the server builds its dispatcher. */
@FunctionalInterface
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>(listeners -> (dispatcher, registryAccess, environment) -> {
        for (var listener : listeners) {
            listener.register(dispatcher, registryAccess, environment);
        }
    });

    /** The stand-in host has no registries or environments to hand on: the last two are null. */
    void register(CommandDispatcher<class_2168> dispatcher, Object registryAccess, Object environment);
}
