/*
 * Unparks the server thread after console input is queued, so the paused wait loop wakes and
 * processes the command.
 */
package ax.arm32.minecraft.tickstasis.mixin;

import java.util.concurrent.locks.LockSupport;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2168;
import net.minecraft.class_3176;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.SERVER)
@Mixin(class_3176.class)
public abstract class DedicatedServerMixin {
    @Inject(
        at = @At("RETURN"),
        method = "handleConsoleInput"
    )
    private void afterEnqueueCommand(String command, class_2168 commandSource, CallbackInfo ci) {
        // If the thread is not parked, unpark leaves a permit, so its next park returns at once
        // and the loop still sees the input.
        LockSupport.unpark(((MinecraftServer) (Object) this).method_3777());
    }
}
