/*
 * Watches each logged-in player's network channel for interact packets aimed at virtual NPC
 * entities and turns them into NPC interactions. On login a per-player SnifferHandler is added to
 * the channel pipeline. For each interact packet it reads the target entity id, skips ids that are
 * not virtual and debounces repeated clicks. It then schedules NpcService.handleInteract on the
 * server thread, looking the player up again by UUID.
 */
package dev.ixbetor.npc.net;

import dev.ixbetor.npc.IxbetorNPC;
import dev.ixbetor.npc.entity.VirtualIds;
import dev.ixbetor.npc.service.NpcService;
import dev.ixbetor.npc.util.ServerThreadExecutor;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Catches right/left clicks on virtual entities by sniffing the raw
 * {@code ServerboundInteractPacket}.
 */
public final class InteractionPacketListener {

    /**
     * Fixed pipeline name; checking for it before adding keeps a second login event on the same
     * channel from installing a duplicate sniffer.
     */
    private static final String HANDLER_NAME = "yurussnpc_interact";
    private static final long DEBOUNCE_MS = 150L;

    private InteractionPacketListener() {}

    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server players with a non-null f_8906_ get a sniffer; anything else returns
        // quietly.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.f_8906_ == null) return;
        try {
            Channel channel = player.f_8906_.f_9742_.channel();
            if (channel == null || channel.pipeline().get(HANDLER_NAME) != null) return;
            SnifferHandler handler = new SnifferHandler(player.m_20148_());
            // Placed before packet_handler so the sniffer sees each packet ahead of that handler;
            // without such a handler it is appended at the end.
            if (channel.pipeline().get("packet_handler") != null) {
                channel.pipeline().addBefore("packet_handler", HANDLER_NAME, handler);
            } else {
                channel.pipeline().addLast(HANDLER_NAME, handler);
            }
        } catch (Exception e) {
            // Installation failures are logged and swallowed so login continues, leaving that
            // player without NPC clicks.
            IxbetorNPC.logger().error("[ixbetorNPC] Could not install the interaction listener for {}",
                    player.m_36316_().getName(), e);
        }
    }

    private static final class SnifferHandler extends ChannelInboundHandlerAdapter {

        private final UUID playerId;
        /**
         * Time of the last accepted click, shared by every virtual entity this player clicks; it
         * starts at 0, so the first click passes.
         */
        private long lastFire;

        private SnifferHandler(UUID playerId) {
            this.playerId = playerId;
        }

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            if (msg instanceof ServerboundInteractPacket packet) {
                try {
                    inspect(packet);
                } catch (Exception ex) {
                    IxbetorNPC.logger().error("[ixbetorNPC] Failed to inspect an interact packet", ex);
                }
            }
            // Forwarded whether or not inspection succeeded, so the sniffer never consumes or
            // changes packets.
            super.channelRead(ctx, msg);
        }

        private void inspect(ServerboundInteractPacket packet) {
            // A scratch buffer is filled from the packet and its first value is read back as the
            // target entity id; finally releases it, even on the early return.
            FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
            try {
                packet.m_5779_(buffer);
                int entityId = buffer.m_130242_();
                // Non-virtual ids belong to real entities and are left to normal handling.
                if (!VirtualIds.isVirtual(entityId)) return;

                packet.m_179617_(new ServerboundInteractPacket.Handler() {
                    @Override public void m_142299_(InteractionHand hand) {
                        // Only the main hand counts, so the off-hand call of this callback is
                        // dropped.
                        if (hand == InteractionHand.MAIN_HAND) fire(entityId, false);
                    }
                    // The hand-plus-location callback triggers nothing.
                    @Override public void m_142143_(InteractionHand hand, Vec3 location) { /* ignore */ }
                    // The argument-free callback is reported with attack set to true.
                    @Override public void m_141994_() {
                        fire(entityId, true);
                    }
                });
            } finally {
                buffer.release();
            }
        }

        private void fire(int entityId, boolean attack) {
            long now = System.currentTimeMillis();
            // Debounce covers both click kinds: clicks at 1000 and 1100 ms fire once, and one at
            // 1200 fires again because a dropped click does not move lastFire.
            if (now - lastFire < DEBOUNCE_MS) return;
            lastFire = now;
            // NpcService work runs on the server thread, not the network thread; if the service is
            // not ready or the UUID lookup yields null, the click is dropped.
            ServerThreadExecutor.execute(() -> {
                if (!NpcService.isReady()) return;
                ServerPlayer player = NpcService.server().m_6846_().m_11259_(playerId);
                if (player != null) NpcService.handleInteract(player, entityId, attack);
            });
        }
    }
}
