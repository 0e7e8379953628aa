/*
 * Drives a booted mod through ModHarness to check what players see when they click, attack, walk
 * near or chat with an NPC. Each test opens its own harness, joins players at a given permission
 * level and builds NPC "g" with the same commands a player would type. It then ticks the server so
 * spawns, proximity checks and animations advance. Assertions read back the packets and chat lines
 * the harness recorded for a player, so ModHarness.clear comes before each step whose output is
 * counted. The Drive helpers supply the NPC, the click and the packet filters, and sessions()
 * reaches the dialog state directly.
 */
package dev.ixbetor.npc.service;

import static dev.ixbetor.npc.service.Drive.CREATE;
import static dev.ixbetor.npc.service.Drive.adds;
import static dev.ixbetor.npc.service.Drive.body;
import static dev.ixbetor.npc.service.Drive.click;
import static org.junit.jupiter.api.Assertions.*;

import dev.ixbetor.npc.ModHarness;
import dev.ixbetor.npc.command.Permissions;
import dev.ixbetor.npc.npc.action.ActionType;
import dev.ixbetor.npc.npc.action.NpcAction;
import dev.ixbetor.npc.npc.message.MessageTrigger;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetPlayerTeamPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.permission.PermissionAPI;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class InteractionTest {

    /**
     * Rule printed above and below every opened dialog, as the expected chat lists show: 28 copies
     * of one bar character.
     */
    private static final String LINE = "▬".repeat(28);

    /**
     * Seven click actions and three attack actions are added, so indexes 0 to 6 are the click ones
     * and index 7 is the first attack action, the radius 3 command. An unknown action type such as
     * "fly away" returns 0 and is not stored, which is why the list reports 10.
     */
    @Test
    void actionsRunOnTheirTrigger() throws Exception {
        try (ModHarness h = new ModHarness()) {
            ServerPlayer p = h.join("ada", 4);
            h.run(p, CREATE);
            h.run(p, "/npc dialog add g hi Welcome in");
            for (String a : new String[] {"message Hello %player% from %npc%", "command npc radius %npc% 9",
                    "player_command npc lookat %npc% true", "give_item minecraft:diamond 3",
                    "sound entity.villager.yes 0.5", "animation wave", "dialog hi"}) {
                assertEquals(1, h.run(p, "/npc action add g click " + a));
            }
            for (String a : new String[] {"command npc radius %npc% 3", "give_item minecraft:apple 2",
                    "teleport minecraft:the_nether 10 70 10"}) {
                assertEquals(1, h.run(p, "/npc action add g attack " + a));
            }
            assertEquals(0, h.run(p, "/npc action add g click fly away"));
            assertEquals(10, h.run(p, "/npc action list g"));
            NpcRuntime g = NpcService.get("g");
            // Lowers the permission level of that radius 3 command to 0; after the attack click
            // the radius is still expected to be 9, so at this level the command does not take
            // effect.
            g.data().actions.get(7).permissionLevel = 0;
            // Ten ticks let the body spawn for the player before packets are cleared, so later
            // counts only see what the clicks produce.
            h.tick(10);
            ModHarness.clear(p);

            click(h, p, false);
            List<String> chat = ModHarness.chat(p);
            assertEquals("Hello ada from g", chat.get(0));
            assertEquals(9.0, g.data().interactionRadius);
            // The command action applies its change without echoing the command's feedback, while
            // the player_command action below runs as the player and its feedback does reach chat.
            assertTrue(chat.stream().noneMatch(l -> l.contains("Interaction radius")), chat.toString());
            assertTrue(g.data().lookAtPlayer);
            assertTrue(chat.contains("[ixbetorNPC] Look-at-player = true"), chat.toString());
            assertEquals("3 minecraft:diamond", p.m_150109_().items().get(0).getCount() + " "
                    + BuiltInRegistries.f_257033_.getKey(p.m_150109_().items().get(0).getItem()));
            assertEquals(0.5f, ModHarness.packets(p, ClientboundSoundPacket.class).get(0).getVolume());
            // The dialog action opens "hi", whose body line is printed with one leading space.
            assertTrue(chat.contains(" Welcome in"), chat.toString());
            // Forty-five ticks let the wave animation play out; Drive.swings counts animate
            // packets with action 0 for the body.
            h.tick(45);
            assertEquals(4, Drive.swings(p));

            // 35 full stacks of sticks plus the diamond stack leave no free slot, so the apple
            // gift from the attack action cannot be added and is expected in p.dropped() instead.
            p.m_150109_().m_36054_(new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("stick")), 64 * 35));
            click(h, p, true);
            assertEquals(9.0, g.data().interactionRadius);
            assertEquals("2 minecraft:apple", p.dropped().get(0).getCount() + " "
                    + BuiltInRegistries.f_257033_.getKey(p.dropped().get(0).getItem()));
            // The teleport action moved the player to the nether at the given y of 70.
            assertEquals("minecraft:the_nether", p.m_284548_().toString());
            assertEquals(70, p.m_20182_().f_82480_);

            // Puts a 60 second cooldown on action 0, the Hello message; the first click below
            // starts it and the second falls inside it.
            assertEquals(1, h.run(p, "/npc action cooldown g 0 60"));
            click(h, p, false);
            ModHarness.clear(p);
            click(h, p, false);
            assertFalse(ModHarness.chat(p).contains("Hello ada from g"));
            // Only the sound from the second click is counted after the clear, so the sound action
            // still ran while the cooled-down message was held back.
            assertEquals(1, ModHarness.packets(p, ClientboundSoundPacket.class).size());
            assertEquals(1, h.run(p, "/npc action remove g 0"));
            // After removing index 0, nine actions remain at indexes 0 to 8, so index 9 is out of
            // range and returns 0.
            assertEquals(0, h.run(p, "/npc action remove g 9"));
            assertEquals(9, h.run(p, "/npc action list g"));
        }
    }

    /**
     * Dialog ids are matched without case, so "Intro" collides with "intro"; "-" as the next
     * dialog makes an option end the conversation instead of linking on.
     */
    @Test
    void dialogsOpenAdvanceRunActionsAndRefuseDeadLinks() throws Exception {
        try (ModHarness h = new ModHarness()) {
            ServerPlayer p = h.join("dora", 4);
            h.run(p, CREATE);
            assertEquals(1, h.run(p, "/npc dialog add g intro Hello &etraveller"));
            assertEquals(1, h.run(p, "/npc dialog add g shop Buy something?"));
            assertEquals(0, h.run(p, "/npc dialog add g Intro again"));
            assertEquals(1, h.run(p, "/npc dialog option g intro shop Show wares"));
            assertEquals(1, h.run(p, "/npc dialog option g intro - Bye"));
            assertEquals(1, h.run(p, "/npc dialog option g shop - Take it"));
            assertEquals(1, h.run(p, "/npc dialog start g intro"));
            assertEquals(2, h.run(p, "/npc dialog list g"));
            // Attaches a message action straight to the shop option's action list, giving the
            // option something observable to run when chosen.
            NpcService.get("g").data().dialog("shop").options.get(0).actions
                    .add(NpcAction.of(MessageTrigger.CLICK, ActionType.MESSAGE, "Sold to %player%"));
            ModHarness.clear(p);

            assertEquals(1, h.run(p, "/npc dialog open g intro"));
            // The &e colour code is removed from the shown text, and options are numbered from 1
            // in chat.
            assertEquals(List.of(LINE, "Guard", " Hello traveller", "  [1] Show wares", "  [2] Bye", LINE), ModHarness.chat(p));
            // Packet 3 is the first option line; its click runs /npcdialog with the zero-based
            // option index, so [1] maps to 0.
            assertEquals("/npcdialog g intro 0", ModHarness.packets(p, ClientboundSystemChatPacket.class).get(3)
                    .content().getStyle().clickEvent().getValue());
            ModHarness.clear(p);
            assertEquals(1, h.run(p, "/npcdialog g intro 0"));
            assertEquals(List.of(LINE, "Guard", " Buy something?", "  [1] Take it", LINE), ModHarness.chat(p));
            ModHarness.clear(p);
            // The shop option ends the conversation: its action runs and no new dialog is drawn.
            h.run(p, "/npcdialog g shop 0");
            assertEquals(List.of("Sold to dora"), ModHarness.chat(p));
            // The same link again is refused because the conversation already ended.
            h.run(p, "/npcdialog g shop 0");
            Drive.grey(p, "That conversation has ended.");

            h.run(p, "/npc dialog open g intro");
            // Replaces the open session with one whose third value is a millisecond in the past;
            // the link is then refused as ended and nothing else is printed.
            sessions().put(p.m_20148_(), new DialogService.Session("g", "intro", System.currentTimeMillis() - 1));
            ModHarness.clear(p);
            h.run(p, "/npcdialog g intro 1");
            assertEquals(1, ModHarness.chat(p).size());
            Drive.grey(p, "That conversation has ended.");
            // An unknown NPC id makes the dialog link command return 0.
            assertEquals(0, h.run(p, "/npcdialog nobody intro 0"));

            assertEquals(0, h.run(p, "/npc dialog remove g nope"));
            // Removing the start dialog also clears startDialog to the empty string, leaving one
            // dialog.
            assertEquals(1, h.run(p, "/npc dialog remove g intro"));
            assertEquals("", NpcService.get("g").data().startDialog);
            assertEquals(1, h.run(p, "/npc dialog list g"));
        }
    }

    /**
     * With the message cooldown at 0 and a visibility distance of 32, the messages can fire again
     * on each return. The body is spawned and removed by distance, while the enter and leave
     * messages follow the player in and out of range; the second player, in the nether at the same
     * coordinates, receives nothing.
     */
    @Test
    void proximitySpawnsDespawnsAndFiresEnterAndLeave() throws Exception {
        try (ModHarness h = new ModHarness("[defaults]", "messageCooldownSeconds = 0", "[performance]", "visibilityDistance = 32")) {
            ServerPlayer p = h.join("pia", 4);
            ServerPlayer away = h.join("nel", 0);
            away.m_8999_(h.level("the_nether"), 3, 64, 0, 0, 0);
            h.run(p, CREATE);
            h.run(p, "/npc message add g proximity chat 3000 Near");
            h.run(p, "/npc message add g leave chat 3000 Far");
            ModHarness.clear(p);
            ModHarness.clear(away);
            h.tick(10);
            assertEquals(1, adds(p));
            assertEquals(List.of("Near"), ModHarness.chat(p));
            assertEquals("", ModHarness.lines(away));

            // At z 20 the leave message fires, yet 20 blocks is inside the 32 block visibility
            // distance, so no remove packet is sent.
            walk(h, p, 20);
            assertEquals(List.of("Near", "Far"), ModHarness.chat(p));
            assertEquals(0, ModHarness.packets(p, ClientboundRemoveEntitiesPacket.class).size());
            // At z 40 the player is past 32 blocks, so the body is removed; being farther away
            // does not repeat "Far".
            walk(h, p, 40);
            assertEquals(body(), ModHarness.packets(p, ClientboundRemoveEntitiesPacket.class).get(0).getEntityIds()[0]);
            assertEquals(List.of("Near", "Far"), ModHarness.chat(p));
            // Walking back to z 1 spawns the body a second time and fires the proximity message
            // again.
            walk(h, p, 1);
            assertEquals(2, adds(p));
            assertEquals(List.of("Near", "Far", "Near"), ModHarness.chat(p));
        }
    }

    /**
     * first_visit fires only on the first click, a click opens the start dialog after the click
     * message, and an attack fires its own message without opening it. A click on entity 12345,
     * which is not the body, changes nothing.
     */
    @Test
    void clicksFireTriggersAnimationAndStartDialog() throws Exception {
        try (ModHarness h = new ModHarness("[defaults]", "messageCooldownSeconds = 0")) {
            ServerPlayer p = h.join("eve", 4);
            h.run(p, CREATE);
            h.run(p, "/npc message add g first_visit chat 3000 Welcome");
            h.run(p, "/npc message add g click chat 3000 Click");
            h.run(p, "/npc message add g attack chat 3000 Ouch");
            h.run(p, "/npc interactanim g wave");
            h.run(p, "/npc dialog add g hi Hello there");
            h.run(p, "/npc dialog start g hi");
            h.tick(10);
            ModHarness.clear(p);

            click(h, p, false);
            assertEquals(List.of("Welcome", "Click", LINE, "Guard", " Hello there", LINE), ModHarness.chat(p));
            ModHarness.clear(p);
            click(h, p, false);
            assertEquals(List.of("Click", LINE, "Guard", " Hello there", LINE), ModHarness.chat(p));
            ModHarness.clear(p);
            click(h, p, true);
            assertEquals(List.of("Ouch"), ModHarness.chat(p));
            StandInServer.click(p, 12345, false);
            h.tick(45);
            assertEquals(List.of("Ouch"), ModHarness.chat(p));
            // Four swing packets for the body are expected over these clicks and the 45 ticks.
            assertEquals(4, Drive.swings(p));

            // After a restart the first chat line is "Click", not "Welcome", so the record of the
            // first visit survives the restart.
            h.restart();
            p = h.join("eve", 4);
            h.tick(10);
            ModHarness.clear(p);
            click(h, p, false);
            assertEquals("Click", ModHarness.chat(p).get(0));
        }
    }

    /**
     * The NPC is created from the console before anyone joins. Team packets with method 0 create a
     * team; the hidden team is sent on join and again on respawn.
     */
    @Test
    void joinLeaveDimensionChangeAndRespawn() throws Exception {
        try (ModHarness h = new ModHarness()) {
            h.console(CREATE);
            ServerPlayer p = h.join("jon", 0);
            assertTrue(teams(p).contains("ynpc_hidden"), ModHarness.lines(p));
            h.tick(10);
            assertEquals(1, adds(p));

            // Removing the player from the player list also drops them from the NPC's viewers.
            h.server.m_6846_().remove(p);
            assertFalse(NpcService.get("g").viewers().contains(p.m_20148_()));
            p = h.join("jon", 0);
            h.tick(10);
            assertEquals(1, adds(p));

            // Moving to the nether drops the player from the viewers; coming back to the overworld
            // spawns the body again, making two add packets since no clear happened.
            p.m_8999_(h.level("the_nether"), 3, 64, 0, 0, 0);
            h.tick(10);
            assertFalse(NpcService.get("g").viewers().contains(p.m_20148_()));
            p.m_8999_(h.server.overworld(), 3, 64, 1, 0, 0);
            h.tick(10);
            assertEquals(2, adds(p));

            ModHarness.clear(p);
            // Respawn resends the hidden team and, after ticking, the body, counted once because
            // packets were cleared just before.
            h.server.m_6846_().respawn(p);
            assertTrue(teams(p).contains("ynpc_hidden"));
            h.tick(10);
            assertEquals(1, adds(p));
        }
    }

    /**
     * Level 4 holds Permissions.EDIT and level 0 does not, so /npc list returns 0 for the user and
     * prints no listing; setting commandPermissionLevel to 0 in the second harness lets the same
     * user run it.
     */
    @Test
    void permissionLevelGatesTheCommands() throws Exception {
        try (ModHarness h = new ModHarness()) {
            h.console(CREATE);
            ServerPlayer op = h.join("oper", 4);
            ServerPlayer user = h.join("user", 0);
            assertTrue(PermissionAPI.getPermission(op, Permissions.EDIT));
            assertFalse(PermissionAPI.getPermission(user, Permissions.EDIT));
            assertEquals(1, h.run(op, "/npc list"));
            assertEquals(0, h.run(user, "/npc list"));
            assertFalse(ModHarness.chat(user).stream().anyMatch(l -> l.contains("NPC(s)")));
        }
        try (ModHarness h = new ModHarness("[general]", "commandPermissionLevel = 0")) {
            h.console(CREATE);
            ServerPlayer user = h.join("user", 0);
            assertEquals(1, h.run(user, "/npc list"));
        }
    }

    /**
     * Teleports the player within the overworld to x 3.5 and the given z, then ticks ten times so
     * proximity is checked again.
     */
    private static void walk(ModHarness h, ServerPlayer p, double z) {
        p.m_8999_(h.server.overworld(), 3.5, 64, z, 0, 0);
        h.tick(10);
    }

    /**
     * Names of the teams the player was told to create; method 0 marks creation.
     */
    private static List<String> teams(ServerPlayer p) {
        return ModHarness.packets(p, ClientboundSetPlayerTeamPacket.class).stream()
                .filter(t -> t.getMethod() == 0).map(ClientboundSetPlayerTeamPacket::getName).toList();
    }

    /**
     * Reads the private static SESSIONS map by reflection; Field.get returns the map object
     * itself, so a put here changes the live dialog state.
     */
    @SuppressWarnings("unchecked")
    static Map<UUID, DialogService.Session> sessions() throws ReflectiveOperationException {
        Field field = DialogService.class.getDeclaredField("SESSIONS");
        field.setAccessible(true);
        return (Map<UUID, DialogService.Session>) field.get(null);
    }
}
