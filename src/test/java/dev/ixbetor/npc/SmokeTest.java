package dev.ixbetor.npc;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.network.protocol.game.ClientboundAddPlayerPacket;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class SmokeTest {
    @Test
    void createsAndSpawns() throws Exception {
        try (ModHarness h = new ModHarness("skin.cacheHours = 2", "[performance]", "visibilityDistance = 32")) {
            ServerPlayer alice = h.join("alice", 4);
            assertEquals(1, h.run(alice, "/npc create guard player Notch \"&6Guard\" 3 64 0"));
            h.tick(20);
            assertFalse(ModHarness.packets(alice, ClientboundAddPlayerPacket.class).isEmpty(), ModHarness.lines(alice));
            System.out.println(java.nio.file.Files.readString(h.dir.resolve("config/yurussnpc-common.toml")));
        }
    }
}
