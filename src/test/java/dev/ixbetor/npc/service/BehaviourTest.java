/*
 * Drives NPC behaviour through commands and server ticks, then checks the packets sent to a
 * player: head turning, animations, messages in each delivery mode, and the say command. Each test
 * starts a fresh ModHarness, joins a player, runs Drive.CREATE to make the NPC g, and clears the
 * packet log before the part it checks. Commands return 1 on success and 0 on rejection. The
 * private helpers at the end pick values out of entity data, teleport and removal packets.
 */
package dev.ixbetor.npc.service;

import static dev.ixbetor.npc.service.Drive.CREATE;
import static dev.ixbetor.npc.service.Drive.body;
import static dev.ixbetor.npc.service.Drive.click;
import static org.junit.jupiter.api.Assertions.*;

import dev.ixbetor.npc.ModHarness;
import dev.ixbetor.npc.npc.animation.AnimationType;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import org.junit.jupiter.api.Test;

class BehaviourTest {

    @Test
    void radiusAndLookAtTurnTheHeadOverTicks() throws Exception {
        try (ModHarness h = new ModHarness()) {
            ServerPlayer p = h.join("ann", 4);
            h.run(p, CREATE);
            // The radius is stored on the NPC's data and also written to its JSON file, as the
            // next line checks.
            assertEquals(1, h.run(p, "/npc radius g 6.5"));
            assertEquals(6.5, NpcService.get("g").data().interactionRadius);
            assertTrue(Files.readString(h.dir.resolve("config/yurussnpc/npcs/g.json")).contains("6.5"));
            assertEquals(1, h.run(p, "/npc lookat g true 16"));
            p.m_8999_(h.server.overworld(), 13.5, 64, 0.5, 0, 0);
            // The head list is in 256ths of a turn, so -90 degrees is -64 and a 22 degree step is
            // about 16. Traced: 22, 44, 66 and 88 degrees give -16, -31 rounded to -32, -47 and
            // -63, and the last step stops at -64.
            h.tick(20);
            // Spawned at yaw 0, then 22 degrees a tick toward -90 (the viewer along +x).
            assertEquals(List.of(0, -16, -32, -47, -63, -64), Drive.heads(p));
        }
    }

    @Test
    void animationIdleAndInteractAnimation() throws Exception {
        try (ModHarness h = new ModHarness()) {
            ServerPlayer p = h.join("bea", 4);
            h.run(p, CREATE);
            // The ticks and the clear drop the spawn packets, so only animation packets are
            // counted.
            h.tick(10);
            ModHarness.clear(p);
            assertEquals(1, h.run(p, "/npc animation g wave"));
            h.tick(45);
            assertEquals(4, Drive.swings(p));
            assertTrue(Drive.heads(p).size() > 2);
            // An unknown animation name is rejected with 0.
            assertEquals(0, h.run(p, "/npc animation g dance"));

            ModHarness.clear(p);
            assertEquals(1, h.run(p, "/npc animation g bow"));
            h.tick(40);
            // Keeps only entity data packets for the body entity and checks whether data item 6 is
            // set to CROUCHING. The bow should crouch once and then stand again.
            List<Boolean> crouched = ModHarness.packets(p, ClientboundSetEntityDataPacket.class).stream()
                    .filter(d -> d.id() == body())
                    .map(d -> d.packedItems().stream().anyMatch(v -> v.id() == 6 && v.value() == Pose.CROUCHING))
                    .toList();
            assertEquals(List.of(true, false), crouched);
            // The bow's deepest head pitch is exactly 55 degrees.
            assertEquals(55f, pitches(p).stream().max(Float::compare).orElseThrow());

            ModHarness.clear(p);
            assertEquals(1, h.run(p, "/npc animation g nod"));
            h.tick(30);
            List<Float> nod = pitches(p);
            // The nod must dip below zero and also pass 20 degrees, and its last packet must bring
            // the pitch back to 0.
            assertTrue(nod.stream().anyMatch(x -> x > 20) && nod.stream().anyMatch(x -> x < 0), nod.toString());
            assertEquals(0f, nod.get(nod.size() - 1));

            ModHarness.clear(p);
            assertEquals(1, h.run(p, "/npc animation g attack"));
            h.tick(20);
            assertEquals(2, Drive.swings(p));
            // Looped as the idle, attack's 800 ms pass is 16 ticks: two passes, two swings each.
            ModHarness.clear(p);
            assertEquals(1, h.run(p, "/npc idle g attack"));
            h.tick(32);
            assertEquals(4, Drive.swings(p));

            assertEquals(1, h.run(p, "/npc idle g breathing"));
            assertEquals(1, h.run(p, "/npc interactanim g nod"));
            // The idle and interact animations are stored separately on the NPC data.
            assertEquals(AnimationType.BREATHING, NpcService.get("g").data().idleAnimation);
            assertEquals(AnimationType.NOD, NpcService.get("g").data().interactAnimation);
            ModHarness.clear(p);
            h.tick(40);
            // With breathing as the idle, the body is sent teleports that lift it above 64.01, so
            // it bobs.
            assertTrue(ModHarness.packets(p, ClientboundTeleportEntityPacket.class).stream()
                    .anyMatch(t -> t.getId() == body() && t.getY() > 64.01));
        }
    }

    @Test
    void messagesAreListedAndDeliveredInEveryMode() throws Exception {
        try (ModHarness h = new ModHarness()) {
            ServerPlayer p = h.join("cal", 4);
            h.run(p, CREATE);
            // Each entry is mode, duration in milliseconds, then text. Six click messages are
            // added in order.
            for (String m : new String[] {"chat 3000 Hi &aone", "actionbar 3000 Bar", "title 2000 Big",
                    "bubble 1000 First", "bubble 1000 Second", "chat 3000 Spare"}) {
                assertEquals(1, h.run(p, "/npc message add g click " + m));
            }
            // wave is not one of the triggers, so the add is rejected.
            assertEquals(0, h.run(p, "/npc message add g wave chat 3000 x"));
            assertEquals(6, h.run(p, "/npc message list g"));
            // Removal is zero-based: index 5 is the sixth message, Spare. With five left, index 5
            // no longer exists, so the second remove returns 0.
            assertEquals(1, h.run(p, "/npc message remove g 5"));
            assertEquals(0, h.run(p, "/npc message remove g 5"));
            // A sound on the first message should give exactly one sound packet on click.
            NpcService.get("g").data().messages.get(0).sound = "entity.villager.yes";
            h.tick(10);
            ModHarness.clear(p);

            click(h, p, false);
            // The &a colour code is turned into formatting, so the plain string reads "Hi one".
            assertEquals(List.of("Hi one"), ModHarness.chat(p));
            assertEquals("Bar", ModHarness.packets(p, ClientboundSetActionBarTextPacket.class).get(0).text().getString());
            // A 2000 ms title stays for 40 ticks, at 50 ms a tick.
            assertEquals(40, ModHarness.packets(p, ClientboundSetTitlesAnimationPacket.class).get(0).getStay());
            // The title line is empty and the text goes into the subtitle.
            assertEquals("", ModHarness.packets(p, ClientboundSetTitleTextPacket.class).get(0).text().getString());
            assertEquals("Big", ModHarness.packets(p, ClientboundSetSubtitleTextPacket.class).get(0).text().getString());
            assertEquals(1, ModHarness.packets(p, ClientboundSoundPacket.class).size());
            List<Integer> bubbles = ModHarness.packets(p, ClientboundAddEntityPacket.class).stream()
                    .filter(a -> a.getType() == EntityType.f_268607_).map(ClientboundAddEntityPacket::getId).toList();
            // Only the first bubble is spawned on the click, and the second waits for it.
            assertEquals(1, bubbles.size());
            assertEquals(List.of("First"), bubbleTexts(p));

            // The first bubble lasts 1000 ms, which is 20 ticks. After 19 more ticks the second
            // bubble has appeared and the first has been removed.
            h.tick(19);
            assertEquals(List.of("First", "Second"), bubbleTexts(p));
            assertTrue(removed(p).contains(bubbles.get(0)));
            List<Integer> fade = ModHarness.packets(p, ClientboundSetEntityDataPacket.class).stream()
                    .filter(d -> d.id() == bubbles.get(0)).flatMap(d -> d.packedItems().stream())
                    .filter(v -> v.id() == 25).map(v -> ((Byte) v.value()) & 0xFF).toList();
            assertEquals(9, fade.size());
            for (int i = 1; i < fade.size(); i++) assertTrue(fade.get(i) < fade.get(i - 1), fade.toString());
            h.tick(20);
            // Another 20 ticks removes the second bubble too, so there are two removal packets in
            // total.
            assertEquals(2, removed(p).size());

            ModHarness.clear(p);
            click(h, p, false);
            h.tick(5);
            // A second click right away from the same player produces no text.
            assertEquals("", ModHarness.lines(p));
            ServerPlayer other = h.join("dan", 0);
            click(h, other, false);
            // A different player clicking still receives the first chat message, so the block on
            // repeats is kept per player.
            assertEquals(List.of("Hi one"), ModHarness.chat(other));

            assertEquals(1, h.run(p, "/npc message clear g"));
            assertEquals(0, h.run(p, "/npc message list g"));
        }
    }

    @Test
    void sayDeliversAtOnceWithoutCooldown() throws Exception {
        try (ModHarness h = new ModHarness()) {
            ServerPlayer p = h.join("eli", 4);
            h.run(p, CREATE);
            assertEquals(1, h.run(p, "/npc say g chat Hello &bthere"));
            assertEquals(1, h.run(p, "/npc say g chat Hello &bthere"));
            // Both identical say commands are delivered, so say applies no repeat block.
            assertEquals(2, ModHarness.chat(p).stream().filter("Hello there"::equals).count());
            assertEquals(1, h.run(p, "/npc say g actionbar Psst"));
            assertEquals("Psst", ModHarness.packets(p, ClientboundSetActionBarTextPacket.class).get(0).text().getString());
            assertEquals(1, h.run(p, "/npc say g bubble Look"));
            assertEquals(List.of("Look"), bubbleTexts(p));
            // shout is not a delivery mode, so the command returns 0.
            assertEquals(0, h.run(p, "/npc say g shout Hey"));
            // The same valid say command run from the console returns 0.
            assertEquals(0, h.console("/npc say g chat Hey"));
        }
    }

    private static List<String> bubbleTexts(ServerPlayer p) {
        // Takes data item 22 as a Component from entities other than the body. distinct collapses
        // repeated updates into one entry for each text.
        return ModHarness.packets(p, ClientboundSetEntityDataPacket.class).stream()
                .filter(d -> d.id() != body()).flatMap(d -> d.packedItems().stream())
                .filter(v -> v.id() == 22).map(v -> ((Component) v.value()).getString()).distinct().toList();
    }

    private static List<Float> pitches(ServerPlayer p) {
        // Collects the pitch of each teleport packet for the body, in the order the packets were
        // sent.
        return ModHarness.packets(p, ClientboundTeleportEntityPacket.class).stream()
                .filter(t -> t.getId() == body()).map(ClientboundTeleportEntityPacket::getxRot).toList();
    }

    private static List<Integer> removed(ServerPlayer p) {
        // Only the first id of each removal packet is read.
        return ModHarness.packets(p, ClientboundRemoveEntitiesPacket.class).stream()
                .map(r -> r.getEntityIds()[0]).toList();
    }
}
