/*
 * Counts open network channels in one shared counter and asks PauseManager to pause once the count
 * drops back to zero while auto-pause is on.
 */
package ax.arm32.minecraft.tickstasis;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tracks active channel connections to detect when all players have disconnected.
 */
public final class ChannelTracker extends ChannelInboundHandlerAdapter {
    /**
     * Static, so the separate handler added to each channel all update one total, which rises on
     * activation and falls on deactivation.
     */
    private static final AtomicInteger activeChannels = new AtomicInteger(0);

    @Override
    public void channelActive(ChannelHandlerContext context) throws Exception{
        TickStasis.logger.debug("Channel active: {}", context.channel());
        activeChannels.incrementAndGet();
        super.channelActive(context);
    }

    @Override
    public void channelInactive(ChannelHandlerContext context) throws Exception{
        TickStasis.logger.debug("Channel inactive: {}", context.channel());
        var remaining = activeChannels.decrementAndGet();

        // decrementAndGet returns the new value atomically, so only the close that takes the count
        // from 1 to 0 triggers the pause.
        if(remaining == 0 && PauseManager.isAutoPauseEnabled()) {
            PauseManager.pauseServer("All players have disconnected");
        }

        super.channelInactive(context);
    }
}
