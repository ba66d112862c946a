package net.minecraft.server.network;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.util.ReferenceCountUtil;
import io.netty.util.concurrent.DefaultThreadFactory;

import net.minecraft.class_3248;

/** Stand-in for Minecraft's connection listener: a Netty server where data on a new connection is a login attempt. */
public class ServerConnectionListener {
    public void startTcpServerListener(int port) {
        new ServerBootstrap()
            .group(new NioEventLoopGroup(0, new DefaultThreadFactory("Netty Server IO", true)))
            .channel(NioServerSocketChannel.class)
            .childHandler(new ChannelInitializer<Channel>() {
                @Override
                protected void initChannel(Channel channel) {
                    channel.pipeline().addLast(new ChannelInboundHandlerAdapter() {
                        @Override
                        public void channelRead(ChannelHandlerContext context, Object message) {
                            ReferenceCountUtil.release(message);
                            context.pipeline().remove(this);
                            // Any first bytes count as a login attempt. Minecraft, unlike this
                            // stub, makes this handler only after a handshake that asks to log in.
                            new class_3248();
                        }
                    });
                }
            })
            .bind(port)
            .syncUninterruptibly();
    }
}
