/*
 * Checks three rules of the running mod through player commands and clicks: one-shot animations by
 * priority, cooldowns kept per message and per action, and refusal of dialog links that no longer
 * match the open conversation. Each test boots its own ModHarness and creates NPC "g" with
 * Drive.CREATE.
 */
package dev.ixbetor.npc.service;

import static dev.ixbetor.npc.service.Drive.CREATE;
import static dev.ixbetor.npc.service.Drive.click;
import static org.junit.jupiter.api.Assertions.*;

import dev.ixbetor.npc.ModHarness;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class RulesTest {

    @Test
    void oneShotPriority() throws Exception {
        try (ModHarness h = new ModHarness()) {
            ServerPlayer p = h.join("fay", 4);
            h.run(p, CREATE);
            h.tick(10);
            ModHarness.clear(p);
            // bow starts first and wave two ticks later; with no swing packets after 40 ticks, the
            // wave is dropped while bow plays.
            h.run(p, "/npc animation g bow");
            h.tick(2);
            h.run(p, "/npc animation g wave");
            h.tick(40);
            assertEquals(0, Drive.swings(p), "a lower-priority one-shot is dropped while a higher one plays");
            // A wave started three ticks before none produces no swings, so none cancels it.
            h.run(p, "/npc animation g wave");
            h.tick(3);
            h.run(p, "/npc animation g none");
            h.tick(40);
            assertEquals(0, Drive.swings(p), "none stops the running one-shot");
        }
    }

    @Test
    void cooldownsArePerMessageAndPerAction() throws Exception {
        try (ModHarness h = new ModHarness()) {
            ServerPlayer p = h.join("hal", 4);
            h.run(p, CREATE);
            // A keeps its default cooldown and B's is set to 0 below; the action has its own
            // timer, so the second click repeats B and Act but not A.
            h.run(p, "/npc message add g click chat 3000 A");
            h.run(p, "/npc message add g click chat 3000 B");
            h.run(p, "/npc action add g click message Act");
            NpcService.get("g").data().messages.get(1).cooldownSeconds = 0;
            ModHarness.clear(p);
            click(h, p, false);
            assertEquals(List.of("A", "B", "Act"), ModHarness.chat(p));
            ModHarness.clear(p);
            click(h, p, false);
            assertEquals(List.of("B", "Act"), ModHarness.chat(p));
        }
    }

    @Test
    void dialogLinksMovedOnEndedOrGone() throws Exception {
        try (ModHarness h = new ModHarness()) {
            ServerPlayer p = h.join("ivy", 4);
            h.run(p, CREATE);
            h.run(p, "/npc create k mob minecraft:villager \"Keeper\" 9 64 0");
            for (String npc : new String[] {"g", "k"}) {
                h.run(p, "/npc dialog add " + npc + " intro Hi");
                h.run(p, "/npc dialog add " + npc + " shop Wares");
                h.run(p, "/npc dialog option " + npc + " intro shop Shop");
            }
            // Only g's intro is open, so links from g's shop and from k's intro are refused as
            // moved on, and option 5 of intro does not exist. The last click shows none of these
            // refusals closed the intro conversation.
            h.run(p, "/npc dialog open g intro");
            h.run(p, "/npcdialog g shop 0");
            Drive.grey(p, "That conversation has moved on.");
            h.run(p, "/npcdialog k intro 0");
            Drive.grey(p, "That conversation has moved on.");
            h.run(p, "/npcdialog g intro 5");
            Drive.grey(p, "That option no longer exists.");
            ModHarness.clear(p);
            h.run(p, "/npcdialog g intro 0");
            assertTrue(ModHarness.chat(p).contains(" Wares"), "refused links keep the open conversation");
        }
    }
}
