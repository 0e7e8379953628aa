package dev.ixbetor.npc.util;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/** Sends packets to a single player through their game connection. */
public final class Packets {

    private Packets() { }

    /**
     * Null packets are skipped, as is a player without a connection (e.g. one still joining or
     * already gone).
     */
    public static void send(ServerPlayer player, Packet<?> packet) {
        if (player == null || packet == null || player.f_8906_ == null) {
            return;
        }
        player.f_8906_.m_9829_(packet);
    }

    /** Sends the packets in list order. */
    public static void send(ServerPlayer player, List<Packet<?>> packets) {
        if (packets == null) {
            return;
        }
        for (Packet<?> packet : packets) {
            send(player, packet);
        }
    }
}
