/*
 * Exposes a setter for MinecraftServer's private lastServerStatus field, which pauseServer resets
 * to 0 before scheduling a pause.
 */
package ax.arm32.minecraft.tickstasis.mixin;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor for MinecraftServer private fields.
 */
@Mixin(MinecraftServer.class)
public interface MinecraftServerAccessor {
    @Accessor("lastServerStatus")
    void setLastServerStatus(long lastServerStatus);
}
