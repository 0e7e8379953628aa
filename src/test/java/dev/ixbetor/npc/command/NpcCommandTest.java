/*
 * Exercises each /npc subcommand through the server's command dispatcher, with a fresh harness for
 * every test. Each test checks the integer the command returns (1 for success, 0 for refusal, or a
 * count for list), the chat replies, and the state that follows. That state is read both from the
 * NPC's JSON file on disk and from NpcService in memory. Packets a joined player received show
 * what a client would see, and tests tick the server after a change because spawns and updates
 * reach players on later ticks. The helpers at the end pick packets out of a player's received
 * list, most of them taking the last match, since an NPC can be spawned more than once.
 */
package dev.ixbetor.npc.command;

import static org.junit.jupiter.api.Assertions.*;

import dev.ixbetor.npc.ModHarness;
import dev.ixbetor.npc.npc.NpcData;
import dev.ixbetor.npc.npc.NpcType;
import dev.ixbetor.npc.npc.pose.NpcPose;
import dev.ixbetor.npc.service.NpcService;
import dev.ixbetor.npc.util.Json;

import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundAddPlayerPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.network.protocol.game.ClientboundSetPlayerTeamPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;



import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Pose;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class NpcCommandTest {

    /**
     * The integer coordinates 2 64 2 are stored as 2.5, 64.0, 2.5: 0.5 is added to x and z, and y
     * is kept, as createMobNpc checks.
     */
    private static final String BOB = "/npc create bob mob villager \"Bob\" 2 64 2";

    @Test
    void helpListsEverySubcommand() throws Exception {
        try (ModHarness h = new ModHarness()) {
            ServerPlayer a = h.join("alice", 2);
            // The bare command and /npc help must print exactly the same lines. The first of these
            // lines is the header.
            assertEquals(1, h.run(a, "/npc"));
            List<String> bare = ModHarness.chat(a);
            ModHarness.clear(a);
            assertEquals(1, h.run(a, "/npc help"));
            assertEquals(bare, ModHarness.chat(a));
            assertEquals("ixbetorNPC — /npc <subcommand>", bare.get(0));
            assertTrue(bare.contains("  /npc create <id> player <skinUsername> \"<displayName>\" [x y z] [yaw] [pitch]"));
            String help = String.join("\n", bare);
            List<String> missing = new ArrayList<>();
            // Walks every child of the "npc" literal in the real dispatcher tree, so a newly
            // registered subcommand fails this test until the help mentions it.
            for (CommandNode<CommandSourceStack> node : h.server.m_129892_().getDispatcher().getRoot()
                    .getChild("npc").getChildren()) {
                if (!node.getName().equals("help") && !mentions(help, node.getName())) missing.add(node.getName());
                // For each subcommand, the first help line containing "/npc <name> " must mention
                // each of its literal children. A missing line gives "", which fails every check.
                String line = bare.stream().filter(l -> l.contains("/npc " + node.getName() + " ")).findFirst().orElse("");
                for (CommandNode<CommandSourceStack> sub : node.getChildren()) {
                    if (sub instanceof LiteralCommandNode && !mentions(line, sub.getName())) {
                        missing.add(node.getName() + " " + sub.getName());
                    }
                }
            }
            assertEquals(List.of(), missing);
        }
    }

    @Test
    void createPlayerNpc() throws Exception {
        try (ModHarness h = new ModHarness()) {
            ServerPlayer a = h.join("alice", 2);
            // "&6Guard" is stored raw and shown without the code as "Guard". The 3 64 0 with yaw
            // 90 and pitch 10 become 3.5, 64.0, 0.5, 90.0, 10.0.
            assertEquals(1, h.run(a, "/npc create guard player Notch \"&6Guard\" 3 64 0 90 10"));
            assertTrue(said(a, "Created player NPC guard wearing the skin of Notch, shown as Guard"));
            NpcData stored = disk(h, "guard");
            assertEquals(NpcType.PLAYER, stored.type);
            assertEquals("Notch", stored.skin.username);
            assertEquals("&6Guard", stored.displayName);
            assertEquals(List.of(3.5, 64.0, 0.5, 90.0, 10.0), List.of(stored.x, stored.y, stored.z,
                    (double) stored.yaw, (double) stored.pitch));
            // The skin look-up finishes on another thread, so ticks run until a texture arrives.
            // The file on disk must then hold the same texture value.
            h.tickUntil(() -> NpcService.get("guard").data().skin.hasTexture());
            assertEquals(NpcService.get("guard").data().skin.value, disk(h, "guard").skin.value);
            h.tick(10);
            ClientboundPlayerInfoUpdatePacket info = last(a, ClientboundPlayerInfoUpdatePacket.class);
            // The textures property sent in the player-info entry must carry the NPC's current
            // skin value.
            assertEquals(NpcService.get("guard").data().skin.value, info.entries().get(0).properties().values()
                    .stream().filter(p -> p.getName().equals("textures")).findFirst().orElseThrow().getValue());
            ClientboundAddPlayerPacket add = last(a, ClientboundAddPlayerPacket.class);
            assertEquals(body("guard"), add.getEntityId());
            // describe prints the packet's fields as text, and each expected field=value pair is
            // looked for in that text.
            String fields = ServerGamePacketListenerImpl.describe(add);
            for (String f : List.of("x=3.5", "y=64.0", "z=0.5", "yRot=90.0", "xRot=10.0")) assertTrue(fields.contains(f), fields);
        }
    }

    @Test
    void createMobNpc() throws Exception {
        try (ModHarness h = new ModHarness()) {
            ServerPlayer a = h.join("alice", 2);
            assertEquals(1, h.run(a, BOB));
            // The short name "villager" is stored with the minecraft: namespace added.
            assertEquals("minecraft:villager", disk(h, "bob").entityType);
            assertEquals(NpcType.MOB, disk(h, "bob").type);
            h.tick(10);
            ClientboundAddEntityPacket add = added(a, body("bob"));
            assertEquals("minecraft:villager", add.getType().toString());
            assertEquals(List.of(2.5, 64.0, 2.5), List.of(add.getX(), add.getY(), add.getZ()));
            // ender_dragon and player are refused as mob types with result 0, and no file is
            // written for either.
            assertEquals(0, h.run(a, "/npc create dragon mob minecraft:ender_dragon \"D\""));
            assertTrue(said(a, "Unknown or unusable entity type 'minecraft:ender_dragon'."));
            assertEquals(0, h.run(a, "/npc create steve mob player \"S\""));
            assertTrue(said(a, "Unknown or unusable entity type 'minecraft:player'."));
            assertFalse(Files.exists(file(h, "dragon")) || Files.exists(file(h, "steve")));
        }
    }

    @Test
    void listAndTypes() throws Exception {
        try (ModHarness h = new ModHarness()) {
            ServerPlayer a = h.join("alice", 2);
            h.run(a, "/npc create a1 mob cow \"A\" 1 64 1");
            a.m_8999_(h.level("the_nether"), 5, 70, 5, 0, 0);
            // b1 is given no coordinates. The list shows it in the_nether at 5.0 70.0 5.0, the
            // values passed just above, with no 0.5 added.
            h.run(a, "/npc create b1 mob pig \"B\"");
            ModHarness.clear(a);
            // list returns the number of matches: 2 for all, 1 for the_nether filter, and 0 for
            // the_end, which also prints "No NPCs found.".
            assertEquals(2, h.run(a, "/npc list"));
            assertEquals(1, h.run(a, "/npc list minecraft:the_nether"));
            assertEquals(0, h.run(a, "/npc list minecraft:the_end"));
            assertEquals(List.of("2 NPC(s):", " • a1 mob minecraft:overworld 1.5 64.0 1.5 [on]",
                    " • b1 mob minecraft:the_nether 5.0 70.0 5.0 [on]",
                    "1 NPC(s):", " • b1 mob minecraft:the_nether 5.0 70.0 5.0 [on]", "No NPCs found."), ModHarness.chat(a));
            // Each list row carries a click event that suggests the info command for that NPC.
            assertTrue(ModHarness.lines(a).contains("{suggest_command /npc info a1}"));
            ModHarness.clear(a);
            assertEquals(1, h.run(a, "/npc types"));
            // types prints the total and active counts, then one line for each world holding NPCs.
            assertEquals(List.of("NPCs: 2 total, 2 active", " • minecraft:overworld: 1", " • minecraft:the_nether: 1"),
                    ModHarness.chat(a));
        }
    }

    @Test
    void infoAndEdit() throws Exception {
        try (ModHarness h = new ModHarness()) {
            ServerPlayer a = h.join("alice", 2);
            // The sixth number, 45, is the yaw. Pitch is omitted and shows as 0.0 in the info.
            h.run(a, "/npc create bob mob villager \"&eBob\" 2 64 2 45");
            h.tick(10);
            ModHarness.clear(a);
            assertEquals(1, h.run(a, "/npc info bob"));
            List<String> info = ModHarness.chat(a);
            assertEquals("── NPC bob ──", info.get(0));
            // The display name is printed without its &e code, and Viewers is 1 because alice was
            // sent the NPC during the ticks above.
            assertTrue(info.containsAll(List.of("  Display name: Bob", "  Type: mob (minecraft:villager)",
                    "  World: minecraft:overworld", "  Position: 2.50 64.00 2.50 (yaw 45.0, pitch 0.0)",
                    "  Pose: standing", "  Flags: enabled=true invulnerable=true glowing=false silent=true",
                    "  Viewers: 1")), String.join("\n", info));
            ModHarness.clear(a);
            // edit with the id in upper case prints the same lines as info, so the id is matched
            // regardless of case.
            assertEquals(1, h.run(a, "/npc edit BOB"));
            assertEquals(info, ModHarness.chat(a));
            assertEquals(0, h.run(a, "/npc info nobody"));
            assertTrue(said(a, "No NPC with id 'nobody'."));
        }
    }

    @Test
    void removeAndClone() throws Exception {
        try (ModHarness h = new ModHarness()) {
            ServerPlayer a = h.join("alice", 2);
            h.run(a, BOB);
            h.tick(10);
            int id = body("bob");
            // The clone gets a new uuid but copies the display name and position.
            assertEquals(1, h.run(a, "/npc clone bob bob2"));
            NpcData copy = disk(h, "bob2");
            assertNotEquals(disk(h, "bob").uuid, copy.uuid);
            assertEquals(List.of("Bob", 2.5), List.of(copy.displayName, copy.x));
            // Both clone and create refuse an id that is already taken.
            assertEquals(0, h.run(a, "/npc clone bob bob2"));
            assertTrue(said(a, "NPC with id 'bob2' already exists."));
            assertEquals(0, h.run(a, "/npc create bob mob cow \"X\""));
            assertTrue(said(a, "NPC with id 'bob' already exists."));
            ModHarness.clear(a);
            // remove deletes the file and the in-memory NPC and sends alice a removal. The 20
            // ticks after it must bring no new spawn for the old id.
            assertEquals(1, h.run(a, "/npc remove bob"));
            assertFalse(Files.exists(file(h, "bob")));
            assertNull(NpcService.get("bob"));
            assertTrue(removed(a, id));
            h.tick(20);
            assertNull(added(a, id));
        }
    }

    @Test
    void disableAndEnable() throws Exception {
        try (ModHarness h = new ModHarness()) {
            ServerPlayer a = h.join("alice", 2);
            h.run(a, BOB);
            h.tick(10);
            ModHarness.clear(a);
            // disable despawns the body at once and persists enabled=false. No spawn follows
            // during the 20 ticks, and enable brings the body back after ticks.
            assertEquals(1, h.run(a, "/npc disable bob"));
            assertTrue(removed(a, body("bob")));
            assertFalse(disk(h, "bob").settings.enabled);
            h.tick(20);
            assertNull(added(a, body("bob")));
            assertEquals(1, h.run(a, "/npc enable bob"));
            assertTrue(disk(h, "bob").settings.enabled);
            h.tick(10);
            assertNotNull(added(a, body("bob")));
        }
    }

    @Test
    void placement() throws Exception {
        try (ModHarness h = new ModHarness()) {
            ServerPlayer a = h.join("alice", 2);
            h.run(a, BOB);
            h.tick(10);
            ModHarness.clear(a);
            // The move 10 65.25 -3 is stored as 10.50 65.25 -2.50: 0.5 is added to x and z, and
            // the fractional y is kept.
            assertEquals(1, h.run(a, "/npc move bob 10 65.25 -3"));
            assertTrue(said(a, "Moved bob to 10.50 65.25 -2.50"));
            h.tick(10);
            ClientboundAddEntityPacket add = added(a, body("bob"));
            assertEquals(List.of(10.5, 65.25, -2.5), List.of(add.getX(), add.getY(), add.getZ()));
            assertEquals(1, h.run(a, "/npc rotate bob 90 -30"));
            // The second rotate gives no pitch, so the -30 set by the first one is kept.
            assertEquals(1, h.run(a, "/npc rotate bob 45"));
            assertEquals(List.of(45f, -30f), List.of(disk(h, "bob").yaw, disk(h, "bob").pitch));
            a.m_8999_(h.server.overworld(), 7, 70, 8, 200, 15);
            // movehere copies the player's position and rotation as they are. The position is set
            // with yaw 200, which is stored as -160 (200 - 360), and x 7 stays 7.0 with no 0.5
            // added.
            assertEquals(1, h.run(a, "/npc movehere bob"));
            NpcData here = disk(h, "bob");
            assertEquals(List.of(7.0, 70.0, 8.0, -160.0, 15.0), List.of(here.x, here.y, here.z,
                    (double) here.yaw, (double) here.pitch));
            a.m_8999_(h.server.overworld(), 0.5, 64, 0.5, 0, 0);
            // teleport brings the player to the NPC's stored position and yaw.
            assertEquals(1, h.run(a, "/npc teleport bob"));
            assertEquals("(7.00, 70.00, 8.00)", a.m_20182_().toString());
            assertEquals(-160f, a.m_146908_());
            // world changes only the dimension; x stays 7.0. alice is still in the overworld, so
            // the NPC has no viewers after the ticks.
            assertEquals(1, h.run(a, "/npc world bob minecraft:the_end"));
            assertEquals(List.of("minecraft:the_end", 7.0), List.of(disk(h, "bob").world, disk(h, "bob").x));
            h.tick(10);
            assertTrue(NpcService.get("bob").viewers().isEmpty());
            // Teleporting to an NPC in another dimension also moves the player into that level,
            // after which alice becomes a viewer again.
            assertEquals(1, h.run(a, "/npc teleport bob"));
            assertSame(h.level("the_end"), a.m_284548_());
            h.tick(10);
            assertEquals(1, NpcService.get("bob").viewers().size());
        }
    }

    @Test
    void skinAndName() throws Exception {
        try (ModHarness h = new ModHarness()) {
            ServerPlayer a = h.join("alice", 2);
            h.run(a, "/npc create guard player Notch \"Guard\" 3 64 0");
            h.tickUntil(() -> NpcService.get("guard").data().skin.hasTexture());
            String notch = NpcService.get("guard").data().skin.value;
            assertEquals(1, h.run(a, "/npc skin guard jeb_"));
            // Changing the skin source leaves the display name "Guard" untouched.
            assertTrue(said(a, "Skin source set to jeb_ (this does not change the display name)."));
            // Waits until the new look-up has replaced Notch's texture, then checks the file and
            // the resend.
            h.tickUntil(() -> !NpcService.get("guard").data().skin.value.equals(notch));
            NpcData stored = disk(h, "guard");
            assertEquals(List.of("jeb_", "Guard", NpcService.get("guard").data().skin.value),
                    List.of(stored.skin.username, stored.displayName, stored.skin.value));
            h.tick(10);
            assertEquals(stored.skin.value, last(a, ClientboundPlayerInfoUpdatePacket.class).entries().get(0)
                    .properties().values().iterator().next().getValue());
            // Renamed, as the panel's update does, while the old name's look-up is still under way.
            h.run(a, "/npc create warden player Dinnerbone \"Warden\" 5 64 0");
            // Creating warden starts a look-up for Dinnerbone. The username is changed to jeb_ on
            // a copy and applied before that look-up returns.
            NpcData renamed = NpcService.get("warden").data().copy();
            renamed.skin.username = "jeb_";
            NpcService.update("warden", renamed);
            // Once Dinnerbone is cached, the old look-up has finished, and the sleep plus two
            // ticks give a late result time to land. warden must still hold jeb_'s texture, the
            // value guard got above.
            h.tickUntil(() -> NpcService.skins().cached("Dinnerbone") != null);
            Thread.sleep(100);
            h.tick(2);
            assertEquals(stored.skin.value, disk(h, "warden").skin.value);
            ModHarness.clear(a);
            // TextUtil.parse traces "&cBoss &lX" this way: &c makes "Boss " red, &l adds bold, and
            // "X" is red and bold. getString joins the text as "Boss X", while the file keeps the
            // codes.
            assertEquals(1, h.run(a, "/npc name guard &cBoss &lX"));
            Component reply = last(a, ClientboundSystemChatPacket.class).content();
            assertEquals("[ixbetorNPC] Display name is now Boss X", reply.getString());
            assertTrue(Component.Serializer.m_130703_(reply).contains("\"color\":\"red\""));
            assertEquals("&cBoss &lX", disk(h, "guard").displayName);
            h.tick(10);
            // Metadata slot 22 of the nameplate text display carries the styled name, so its JSON
            // must contain both the colour and the bold flag.
            Component plate = (Component) meta(a, nameplate(a), 22);
            assertEquals("Boss X", plate.getString());
            String json = Component.Serializer.m_130703_(plate);
            assertTrue(json.contains("\"color\":\"red\"") && json.contains("\"bold\":true"), json);
        }
    }

    @Test
    void poses() throws Exception {
        try (ModHarness h = new ModHarness()) {
            ServerPlayer a = h.join("alice", 2);
            h.run(a, BOB);
            assertEquals(1, h.run(a, "/npc pose bob sleeping"));
            h.tick(10);
            // Slot 6 of the body's metadata carries the Pose that was set.
            assertEquals(Pose.SLEEPING, meta(a, body("bob"), 6));
            assertEquals(1, h.run(a, "/npc pose bob crouching"));
            h.tick(10);
            assertEquals(Pose.CROUCHING, meta(a, body("bob"), 6));
            // Crouching also sets bit 0x02 in slot 0.
            assertEquals(0x02, (Byte) meta(a, body("bob"), 0) & 0x02);
            // A single custom field switches the pose to CUSTOM and stores that field's value.
            assertEquals(1, h.run(a, "/npc pose bob custom rightArmRotX -45"));
            assertEquals(NpcPose.CUSTOM, disk(h, "bob").pose);
            assertEquals(-45f, disk(h, "bob").customPose.rightArmRotX);
            // An unknown pose name and an unknown custom field are both refused. The refused field
            // edit leaves the pose at CUSTOM.
            assertEquals(0, h.run(a, "/npc pose bob flying"));
            assertTrue(said(a, "Unknown pose 'flying'."));
            assertEquals(0, h.run(a, "/npc pose bob custom tail 10"));
            assertTrue(said(a, "Unknown pose field 'tail'."));
            assertEquals(NpcPose.CUSTOM, NpcService.get("bob").data().pose);
        }
    }

    @Test
    void equipment() throws Exception {
        try (ModHarness h = new ModHarness()) {
            ServerPlayer a = h.join("alice", 2);
            h.run(a, BOB);
            h.tick(10);
            // The slot name is matched regardless of case and stored as "mainhand".
            assertEquals(1, h.run(a, "/npc equip bob MainHand minecraft:diamond_sword"));
            assertEquals("minecraft:diamond_sword", disk(h, "bob").equipment.get("mainhand"));
            h.tick(10);
            ClientboundSetEquipmentPacket eq = last(a, ClientboundSetEquipmentPacket.class);
            assertEquals(body("bob"), eq.getEntity());
            assertEquals(EquipmentSlot.MAINHAND, eq.getSlots().get(0).getFirst());
            assertEquals("minecraft:diamond_sword", eq.getSlots().get(0).getSecond().getItem().toString());
            ModHarness.clear(a);
            // Equipping air clears the slot, so the map is empty. After the respawn, no equipment
            // packet is sent.
            assertEquals(1, h.run(a, "/npc equip bob mainhand minecraft:air"));
            assertTrue(disk(h, "bob").equipment.isEmpty());
            h.tick(10);
            assertNotNull(added(a, body("bob")));
            assertNull(last(a, ClientboundSetEquipmentPacket.class));
            // An unknown slot and an unknown item are refused, and nothing is stored for either.
            assertEquals(0, h.run(a, "/npc equip bob belt stick"));
            assertTrue(said(a, "Unknown slot 'belt'."));
            assertEquals(0, h.run(a, "/npc equip bob head minecraft:nope"));
            assertTrue(said(a, "Unknown item 'minecraft:nope'."));
            assertTrue(disk(h, "bob").equipment.isEmpty());
            // A short item id gets the minecraft: namespace, as entity types do.
            assertEquals(1, h.run(a, "/npc equip bob head diamond_helmet"));
            assertEquals("minecraft:diamond_helmet", disk(h, "bob").equipment.get("head"));
        }
    }

    @Test
    void glowFlagsAndNameplate() throws Exception {
        try (ModHarness h = new ModHarness()) {
            ServerPlayer a = h.join("alice", 2);
            h.run(a, BOB);
            assertEquals(1, h.run(a, "/npc glow bob Red"));
            h.tick(10);
            String member = NpcService.get("bob").data().uuid;
            // Glowing red creates the team ynpc_red with method 0 and colour RED. The member added
            // is the NPC's uuid string, not its entity id.
            assertTrue(ModHarness.packets(a, ClientboundSetPlayerTeamPacket.class).stream().anyMatch(t ->
                    t.getName().equals("ynpc_red") && t.getMethod() == 0 && t.getParameters().color() == ChatFormatting.RED));
            assertEquals("ynpc_red", joined(a, member));
            assertEquals(0x40, (Byte) meta(a, body("bob"), 0) & 0x40);
            // With glow set to none, the member moves to ynpc_hidden, and the last metadata packet
            // no longer carries slot 0.
            assertEquals(1, h.run(a, "/npc glow bob none"));
            h.tick(10);
            assertEquals("ynpc_hidden", joined(a, member));
            assertNull(meta(a, body("bob"), 0));

            // Slot 4 is sent as true while the NPC is silent by default. After silent is set to
            // false, the last packet omits it.
            assertEquals(true, meta(a, body("bob"), 4));
            assertEquals(1, h.run(a, "/npc set bob silent false"));
            assertFalse(disk(h, "bob").settings.silent);
            h.tick(10);
            assertNull(meta(a, body("bob"), 4));
            // An unknown flag is refused, and the reply lists every known flag.
            assertEquals(0, h.run(a, "/npc set bob flying true"));
            assertTrue(said(a, "Unknown flag 'flying'. Known: invulnerable, noai, gravity, collidable, silent, glowing, enabled"));

            assertEquals(1, h.run(a, "/npc nameplate bob scale 2"));
            assertEquals(1, h.run(a, "/npc nameplate bob text &aHello"));
            h.tick(10);
            // scale 2 becomes the vector (2, 2, 2) in slot 12 of the text display.
            assertEquals(new Vector3f(2, 2, 2), meta(a, nameplate(a), 12));
            assertEquals("Hello", ((Component) meta(a, nameplate(a), 22)).getString());
            ModHarness.clear(a);
            assertEquals(1, h.run(a, "/npc nameplate bob visible false"));
            h.tick(10);
            assertNotNull(added(a, body("bob")));
            // With the nameplate hidden, the body is spawned again after the clear, but no text
            // display is spawned, so the nameplate helper gives -1.
            assertEquals(-1, nameplate(a));
            assertEquals(0, h.run(a, "/npc nameplate bob size 3"));
            assertTrue(said(a, "Unknown nameplate field 'size'."));
        }
    }

    @Test
    void validationRules() throws Exception {
        try (ModHarness h = new ModHarness()) {
            ServerPlayer a = h.join("alice", 2);
            // The id "Guard.One" is lower-cased and its dot dropped, giving "guardone", and that
            // is the name the file gets.
            assertEquals(1, h.run(a, "/npc create Guard.One mob cow \"G\" 0 64 0"));
            assertTrue(said(a, "Created minecraft:cow NPC guardone"));
            assertTrue(Files.exists(file(h, "guardone")));
            // "..." is left with nothing once the dots are dropped, so the refusal quotes ''.
            assertEquals(0, h.run(a, "/npc create ... mob cow \"X\""));
            assertTrue(said(a, "Invalid NPC id ''."));
            // An id of 33 characters is refused.
            assertEquals(0, h.run(a, "/npc create " + "x".repeat(33) + " mob cow \"X\""));
            // x = 30000000 and y = -20000001 are both outside the accepted range.
            assertEquals(0, h.run(a, "/npc create far mob cow \"F\" 30000000 64 0"));
            assertEquals(0, h.run(a, "/npc create deep mob cow \"F\" 0 -20000001 0"));
            // skip(1) drops the "Created" line, and the regex cuts each reply at its first " '".
            // For example, "Invalid NPC id ''." becomes "Invalid NPC id".
            assertEquals(List.of("Invalid NPC id", "Invalid NPC id", "Coordinates are out of range.",
                    "Coordinates are out of range."), ModHarness.chat(a).stream().skip(1)
                    .map(l -> l.replaceAll(" '.*", "")).toList());
            // file(h, "x") is used only for its parent folder, which must hold guardone.json alone
            // after the four refusals.
            try (var files = Files.list(file(h, "x").getParent())) {
                assertEquals(List.of("guardone.json"), files.map(p -> p.getFileName().toString()).toList());
            }

            ModHarness.clear(a);
            assertEquals(0, h.run(a, "/npc rotate guardone 200"));
            assertEquals(0, h.run(a, "/npc radius guardone 0.1"));
            assertEquals(0, h.run(a, "/npc lookat guardone true 200"));
            // These bounds are reported by the argument parser before the command runs: yaw at
            // most 180, radius at least 0.5, and look-at distance at most 128. The " at position"
            // tail is cut off.
            assertEquals(List.of("Float must not be more than 180.0, found 200.0",
                    "Double must not be less than 0.5, found 0.1", "Double must not be more than 128.0, found 200.0"),
                    ModHarness.chat(a).stream().map(l -> l.replaceAll(" at position.*", "")).toList());
            // None of the refused values reached the NPC, so yaw stays 0 and the radius keeps its
            // 4.0.
            assertEquals(List.of(0f, 4.0), List.of(disk(h, "guardone").yaw, disk(h, "guardone").interactionRadius));

            // A move to y = 30000000 is refused and the file keeps y 64.0.
            assertEquals(0, h.run(a, "/npc move guardone 0 30000000 0"));
            assertEquals(64.0, disk(h, "guardone").y);
            // The refused move is undone in memory too, so the next edit goes through.
            assertEquals(64.0, NpcService.get("guardone").data().y);
            // The next edit on the same NPC succeeds after the refused move.
            assertEquals(1, h.run(a, "/npc radius guardone 7"));
        }
    }

    @Test
    void worldLimit() throws Exception {
        try (ModHarness h = new ModHarness("[performance]", "maxNpcsPerWorld = 1")) {
            ServerPlayer a = h.join("alice", 2);
            assertEquals(1, h.run(a, BOB));
            // A disabled NPC still counts toward maxNpcsPerWorld = 1, so both the create and the
            // clone below are refused and neither writes a file.
            assertEquals(1, h.run(a, "/npc disable bob"));
            assertEquals(0, h.run(a, "/npc create cow mob cow \"C\""));
            assertTrue(said(a, "World 'minecraft:overworld' already has the maximum of 1 NPCs."));
            assertEquals(0, h.run(a, "/npc clone bob bob2"));
            assertFalse(Files.exists(file(h, "cow")) || Files.exists(file(h, "bob2")));
            a.m_8999_(h.level("the_nether"), 0, 64, 0, 0, 0);
            // The limit is per world: the next create, given no coordinates, lands in the_nether,
            // which holds no NPC yet.
            assertEquals(1, h.run(a, "/npc create cow mob cow \"C\""));
        }
    }

    private static boolean mentions(String text, String word) {
        // The word must follow a space or | and be followed by a space, a | or the end of a line.
        // For example, "create" matches in "  /npc create <id>", while "creates" would not.
        return Pattern.compile("(?m)[ |]" + Pattern.quote(word) + "( |\\||$)").matcher(text).find();
    }

    private static Path file(ModHarness h, String id) {
        return h.dir.resolve("config/yurussnpc/npcs/" + id + ".json");
    }

    /**
     * Reads the file anew on each call, so checks see what was persisted and not the in-memory
     * copy.
     */
    private static NpcData disk(ModHarness h, String id) throws IOException {
        return Json.PRETTY.fromJson(Files.readString(file(h, id)), NpcData.class);
    }


    private static int body(String id) {
        return NpcService.get(id).bodyEntityId();
    }

    private static boolean said(ServerPlayer p, String text) {
        return ModHarness.chat(p).stream().anyMatch(l -> l.contains(text));
    }

    /**
     * Gives null when the player received no packet of the type.
     */
    private static <T> T last(ServerPlayer p, Class<T> type) {
        List<T> all = ModHarness.packets(p, type);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /**
     * The last add-entity packet with this entity id, or null when none was received.
     */
    private static ClientboundAddEntityPacket added(ServerPlayer p, int id) {
        return ModHarness.packets(p, ClientboundAddEntityPacket.class).stream().filter(t -> t.getId() == id)
                .reduce((x, y) -> y).orElse(null);
    }

    private static boolean removed(ServerPlayer p, int id) {
        return ModHarness.packets(p, ClientboundRemoveEntitiesPacket.class).stream()
                .anyMatch(t -> IntStream.of(t.getEntityIds()).anyMatch(i -> i == id));
    }

    /** The entity id of the last text display spawned for the player, or -1. */
    private static int nameplate(ServerPlayer p) {
        ClientboundAddEntityPacket add = ModHarness.packets(p, ClientboundAddEntityPacket.class).stream()
                .filter(t -> t.getType() == EntityType.f_268607_).reduce((x, y) -> y).orElse(null);
        return add == null ? -1 : add.getId();
    }

    /** The value of one metadata slot in the last metadata packet for the entity, or null. */
    private static Object meta(ServerPlayer p, int entityId, int slot) {
        // orElseThrow fails the test if the entity never got a metadata packet. A null result
        // means only that the last packet lacks the slot.
        ClientboundSetEntityDataPacket data = ModHarness.packets(p, ClientboundSetEntityDataPacket.class).stream()
                .filter(t -> t.id() == entityId).reduce((x, y) -> y).orElseThrow();
        return data.packedItems().stream().filter(v -> v.id() == slot).map(v -> (Object) v.value()).findFirst()
                .orElse(null);
    }

    /** The team the member last joined. */
    private static String joined(ServerPlayer p, String member) {
        // Only the last matching packet counts, so a later move to another team replaces an
        // earlier one.
        return ModHarness.packets(p, ClientboundSetPlayerTeamPacket.class).stream()
                .filter(t -> t.getMethod() == 3 && t.getPlayers().contains(member)).reduce((x, y) -> y)
                .map(ClientboundSetPlayerTeamPacket::getName).orElse(null);
    }
}
