/*
 * Checks the command tree's tab completion for every argument position of the npc command. The
 * test creates two NPCs, guard and bob, and gives guard two dialogs named intro and shop. It then
 * asks for completions of one partial line after another and compares the result to an exact list
 * or a subset. The expected lists show that NPC names, dialog ids and fixed option sets come back
 * alphabetically sorted and filtered by the typed prefix.
 */
package dev.ixbetor.npc.command;

import static org.junit.jupiter.api.Assertions.*;

import dev.ixbetor.npc.ModHarness;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class SuggestionsTest {

    @Test
    void completesEachArgument() throws Exception {
        try (ModHarness h = new ModHarness()) {
            ServerPlayer a = h.join("alice", 2);
            h.run(a, "/npc create guard mob villager \"G\" 1 64 1");
            h.run(a, "/npc create bob mob villager \"B\" 2 64 2");
            h.run(a, "/npc dialog add guard intro Hello");
            h.run(a, "/npc dialog add guard shop Buy something?");
            List<String> triggers = List.of("attack", "click", "first_visit", "leave", "manual", "proximity");
            List<String> animations = List.of("attack", "bow", "breathing", "clap", "idle", "look_at_player", "nod",
                    "none", "point", "salute", "shake_head", "wave");

            // The trailing space asks for the next argument, so both NPC names are offered,
            // sorted.
            assertEquals(List.of("bob", "guard"), suggest(h, a, "/npc info "));
            // The partial "g" narrows the names to those starting with it.
            assertEquals(List.of("guard"), suggest(h, a, "/npc remove g"));
            assertEquals(List.of("mob", "player"), suggest(h, a, "/npc create x "));
            List<String> types = suggest(h, a, "/npc create x mob ");
            // Only a sample of the entity types is checked, because the full registry is long.
            assertTrue(types.containsAll(List.of("minecraft:villager", "minecraft:zombie", "minecraft:armor_stand")));
            // minecraft:player is not offered as a mob type.
            assertFalse(types.contains("minecraft:player"));
            // "vil" matches minecraft:villager by the part after the namespace, without typing the
            // namespace.
            assertEquals(List.of("minecraft:villager"), suggest(h, a, "/npc create x mob vil"));
            assertEquals(List.of("crawling", "crossed_arms", "crouching", "custom", "hands_on_hips", "pointing",
                    "sitting", "sleeping", "standing", "swimming", "waving"), suggest(h, a, "/npc pose guard "));
            // After custom, the text "right" filters the rotation keys down to the right arm and
            // right leg entries.
            assertEquals(List.of("rightArmRotX", "rightArmRotY", "rightArmRotZ", "rightLegRotX", "rightLegRotY",
                    "rightLegRotZ"), suggest(h, a, "/npc pose guard custom right"));
            assertEquals(animations, suggest(h, a, "/npc animation guard "));
            assertEquals(animations, suggest(h, a, "/npc interactanim guard "));
            // The idle argument offers only four of the twelve animation names.
            assertEquals(List.of("breathing", "idle", "look_at_player", "none"), suggest(h, a, "/npc idle guard "));
            assertEquals(triggers, suggest(h, a, "/npc message add guard "));
            assertEquals(triggers, suggest(h, a, "/npc action add guard "));
            // The argument after a trigger is the delivery mode.
            assertEquals(List.of("actionbar", "bubble", "chat", "title"), suggest(h, a, "/npc message add guard click "));
            assertEquals(List.of("bubble"), suggest(h, a, "/npc say guard b"));
            assertEquals(List.of("animation", "command", "dialog", "give_item", "message", "player_command", "sound",
                    "teleport"), suggest(h, a, "/npc action add guard click "));
            assertEquals(List.of("collidable", "enabled", "glowing", "gravity", "invulnerable", "noai", "silent"),
                    suggest(h, a, "/npc set guard "));
            assertEquals(List.of("chest", "feet", "head", "legs", "mainhand", "offhand"), suggest(h, a, "/npc equip guard "));
            assertTrue(suggest(h, a, "/npc equip guard mainhand ").containsAll(List.of("none", "minecraft:stick")));
            List<String> colours = suggest(h, a, "/npc glow guard ");
            // The 17 entries are none plus sixteen colour names, and the toString message shows
            // the list if the count is off.
            assertEquals(17, colours.size(), colours.toString());
            assertTrue(colours.containsAll(List.of("none", "red", "dark_aqua", "white")) && !colours.contains("bold"));
            assertEquals(List.of("background", "height", "scale", "seethrough", "shadow", "text", "viewrange", "visible"),
                    suggest(h, a, "/npc nameplate guard "));
            // These ids come from the two dialog add commands run on guard.
            assertEquals(List.of("intro", "shop"), suggest(h, a, "/npc dialog start guard "));
            assertEquals(List.of("shop"), suggest(h, a, "/npc dialog option guard intro s"));
            // bob has no dialogs, so an empty list is expected rather than an error.
            assertEquals(List.of(), suggest(h, a, "/npc dialog open bob "));
            // An unknown NPC name also gives an empty list.
            assertEquals(List.of(), suggest(h, a, "/npc dialog remove nobody "));
            // none is still offered although it does not start with diamond_s, and it sorts after
            // the namespaced item.
            assertEquals(List.of("minecraft:diamond_sword", "none"), suggest(h, a, "/npc equip guard mainhand diamond_s"));
        }
    }

    private static List<String> suggest(ModHarness h, ServerPlayer p, String partial) {
        // Runs StandInServer.suggest for player p and the partial text, then blocks on the
        // returned future with join so the caller gets the finished list.
        return StandInServer.suggest(h.server, p.m_20203_(), partial).join();
    }
}
