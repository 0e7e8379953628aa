// Stand-in for Minecraft 1.20.1 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraft.network;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.embedded.EmbeddedChannel;

import net.minecraft.network.protocol.Packet;

/** A player's network connection: an in-memory Netty channel whose last handler is "packet_handler". */
public class Connection {

    private final EmbeddedChannel channel = new EmbeddedChannel();

    public Connection() {
        channel.pipeline().addLast("packet_handler", new ChannelInboundHandlerAdapter() {
            @Override
            public void channelRead(ChannelHandlerContext ctx, Object msg) {
                // The game handles the packet here; clicks on entity ids the level doesn't have do nothing.
            }
        });
    }

    public Channel channel() { return channel; }

    /** A packet arriving from the client. */
    public void receive(Packet<?> packet) {
        channel.writeInbound(packet);
    }
}
