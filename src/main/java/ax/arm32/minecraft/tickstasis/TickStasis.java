/*
 * Dedicated-server entry point: loads the saved auto-pause setting first, then registers the
 * /tickstasis commands each time the command registration event fires.
 */
package ax.arm32.minecraft.tickstasis;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TickStasis implements DedicatedServerModInitializer {
    public static final Logger logger = LogManager.getLogger("TickStasis");

    @Override
    public void onInitializeServer() {
        PauseManager.loadConfig();

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            TickStasisCommand.register(dispatcher);
            logger.info("TickStasis commands registered");
        });
    }
}
