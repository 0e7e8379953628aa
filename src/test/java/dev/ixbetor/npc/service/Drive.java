package dev.ixbetor.npc.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.ixbetor.npc.ModHarness;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundAnimatePacket;
import net.minecraft.network.protocol.game.ClientboundRotateHeadPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.level.ServerPlayer;

import standin.StandInServer;

/** Shared moves for the behaviour tests: one villager NPC "g" at 3 64 0, clicks, and packet filters for it. */
final class Drive {

    static final String CREATE = "/npc create g mob minecraft:villager \"Guard\" 3 64 0";

    private Drive() {}

    static int body() {
        return NpcService.get("g").bodyEntityId();
    }

    /** A click as the client sends it, past the sniffer's debounce, handled on the next tick. */
    static void click(ModHarness h, ServerPlayer player, boolean attack) throws InterruptedException {
        Thread.sleep(160);
        StandInServer.click(player, body(), attack);
        h.tick(1);
    }

    static long adds(ServerPlayer player) {
        return ModHarness.packets(player, ClientboundAddEntityPacket.class).stream().filter(p -> p.getId() == body()).count();
    }

    static long swings(ServerPlayer player) {
        return ModHarness.packets(player, ClientboundAnimatePacket.class).stream()
                .filter(p -> p.getId() == body() && p.getAction() == 0).count();
    }

    static List<Integer> heads(ServerPlayer player) {
        return ModHarness.packets(player, ClientboundRotateHeadPacket.class).stream()
                .filter(p -> p.getEntityId() == body()).map(p -> (int) p.getYHeadRot()).toList();
    }

    /** The last chat line is the given refusal, in grey. */
    static void grey(ServerPlayer player, String text) {
        List<ClientboundSystemChatPacket> chat = ModHarness.packets(player, ClientboundSystemChatPacket.class);
        ClientboundSystemChatPacket last = chat.get(chat.size() - 1);
        assertEquals(text, last.content().getString());
        assertEquals(ChatFormatting.GRAY, last.content().getStyle().color());
    }
}
