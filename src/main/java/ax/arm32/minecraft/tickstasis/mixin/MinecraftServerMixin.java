/*
 * Hooks the server main loop to enforce PauseManager's state. Each tick publishes the server
 * instance and is skipped while paused. The loop's wait call is replaced by a park loop that holds
 * the server thread until a resume, and shutdown resumes first so the thread is released.
 */
package ax.arm32.minecraft.tickstasis.mixin;

import ax.arm32.minecraft.tickstasis.PauseManager;
import ax.arm32.minecraft.tickstasis.TickStasis;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3176;
import net.minecraft.class_3738;
import net.minecraft.class_4093;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.NotNull;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.SERVER)
@Mixin(MinecraftServer.class)
public abstract class MinecraftServerMixin extends class_4093<class_3738> {
    /**
     * Only satisfies the superclass constructor; a mixin class is never instantiated.
     */
    private MinecraftServerMixin() {
        super(null);
    }

    @Shadow
    protected abstract void method_16208();

    @Inject(
        method = "tickServer(Ljava/util/function/BooleanSupplier;)V",
        at = @At("HEAD"),
        cancellable = true
    )
    private void beforeTick(BooleanSupplier shouldKeepTicking, CallbackInfo ci) {
        // PauseManager.server is set only here, so PauseManager's pause and resume calls do
        // nothing before the first tick.
        PauseManager.server = (MinecraftServer) (Object) this;

        if (PauseManager.isPaused()) {
            ci.cancel();
        }
    }

    @Inject(method = "halt", at = @At("HEAD"))
    private void beforeHalt(boolean wait, CallbackInfo ci) {
        PauseManager.resumeServer("Server is shutting down");
    }

    @Redirect(
        method = {"runServer", "run"},
        at = @At(value = "INVOKE", target = "Lnet/minecraft/server/MinecraftServer;waitUntilNextTick()V"),
        require = 1
    )
    private void waitUntilResumed(@NotNull MinecraftServer instance) {
        var mixinInstance = (MinecraftServerMixin) (Object) instance;

        // When not paused, only method_16208 runs.
        if (!PauseManager.isPaused()) {
            mixinInstance.method_16208();
            return;
        }

        mixinInstance.method_5383();
        System.gc();

        TickStasis.logger.info("Server paused");
        // park can return without an unpark, so the condition is checked again on every wake;
        // resumeServer and console input are what unpark this thread.
        while (PauseManager.isPaused()) {
            LockSupport.park("waiting while paused by Tick Stasis");
            TickStasis.logger.debug("Server thread unparked");
            mixinInstance.method_5383();
            // Process pending command input while paused
            if (instance instanceof class_3176 dedicatedServer) {
                // Lets console commands run while ticking is stopped.
                dedicatedServer.method_13941();
            }
        }
        TickStasis.logger.info("Server resumed");
    }
    
    @Inject(method = "getNextTickTime", at = @At("HEAD"), cancellable = true)
    private void onGetNextTickTime(CallbackInfoReturnable<Long> cir) {
        if (PauseManager.isPaused()) {
            // While paused, answers with the current time instead of the original result.
            cir.setReturnValue(System.nanoTime());
        }
    }
}
