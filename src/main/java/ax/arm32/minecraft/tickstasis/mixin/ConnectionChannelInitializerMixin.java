/*
 * Adds a new ChannelTracker to the front of each connection pipeline once the listener's channel
 * initializer finishes, so every accepted connection feeds the shared channel count.
 */
package ax.arm32.minecraft.tickstasis.mixin;

import ax.arm32.minecraft.tickstasis.ChannelTracker;

import io.netty.channel.Channel;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.SERVER)
@Mixin(targets = "net.minecraft.server.network.ServerConnectionListener$1")
public final class ConnectionChannelInitializerMixin {
    /**
     * remap is off because initChannel is a Netty method name.
     */
    @Inject(
        at = @At("RETURN"),
        method = "initChannel",
        remap = false
    )
    private void afterInitChannel(Channel channel, CallbackInfo ci) {
        channel.pipeline().addFirst(new ChannelTracker());
    }
}
