/*
 * Resumes the server whenever a class_3248 is constructed; remap is off because the target is the
 * constructor.
 */
package ax.arm32.minecraft.tickstasis.mixin;

import ax.arm32.minecraft.tickstasis.PauseManager;

import net.minecraft.class_3248;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3248.class)
public abstract class ServerLoginPacketListenerImplMixin {
    @Inject(
        method = "<init>",
        at = @At("RETURN"),
        remap = false
    )
    public void onPlayerJoinAttempt(CallbackInfo ci) {
        PauseManager.resumeServer("Player is attempting to join");
    }
}
