/*
 * Checks NpcStorage on a JUnit temp directory: loading NPC files while repairing bad fields,
 * saving and deleting single NPCs, and the stored record of which players visited which NPC. NPC
 * files live under yurussnpc/npcs in the given config directory. Each test builds a fresh storage
 * over its own empty directory.
 */
package dev.ixbetor.npc.storage;

import static org.junit.jupiter.api.Assertions.*;

import dev.ixbetor.npc.npc.NpcData;
import dev.ixbetor.npc.npc.NpcType;
import dev.ixbetor.npc.npc.message.MessageTrigger;
import dev.ixbetor.npc.npc.pose.NpcPose;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NpcStorageTest {

    @TempDir
    Path config;

    @Test
    void loadAllInFileOrderNormalisedSkippingBrokenFiles() throws Exception {
        NpcStorage storage = new NpcStorage(config);
        // Loading before ensureDirectories made the folder yields an empty list rather than
        // failing.
        assertTrue(storage.loadAll().isEmpty());
        storage.ensureDirectories();
        Path npcs = config.resolve("yurussnpc/npcs");
        // b.json holds a messy id, an unknown pose, a bad uuid and one message with an unknown
        // trigger; a.json a negative radius; c and d cannot be parsed; e.txt is not a .json file.
        Files.writeString(npcs.resolve("b.json"), "{\"id\":\" Shop Keeper!\",\"type\":\"MOB\",\"pose\":\"flying\","
                + "\"uuid\":\"not-a-uuid\",\"messages\":[{\"trigger\":\"nope\",\"mode\":\"chat\",\"text\":\"x\"},"
                + "{\"trigger\":\"Click\",\"mode\":\"CHAT\",\"text\":\"hi\"}]}");
        Files.writeString(npcs.resolve("a.json"), "{\"id\":\"alpha\",\"interactionRadius\":-1}");
        Files.writeString(npcs.resolve("c.json"), "{not json");
        Files.writeString(npcs.resolve("d.json"), "");
        Files.writeString(npcs.resolve("e.txt"), "{\"id\":\"ignored\"}");

        List<NpcData> loaded = storage.loadAll();
        // Only a and b load, in file name order. " Shop Keeper!" becomes "shopkeeper", so ids are
        // lowercased with spaces and punctuation removed, and the radius of -1 is replaced by 4.0.
        assertEquals(List.of("alpha", "shopkeeper"), loaded.stream().map(d -> d.id).toList());
        assertEquals(4.0, loaded.get(0).interactionRadius);
        NpcData shop = loaded.get(1);
        assertEquals(NpcType.MOB, shop.type);
        // The unknown pose falls back to STANDING, the bad uuid is replaced by a parsable one, the
        // unknown-trigger message is dropped, and "Click" with "CHAT" is read regardless of case.
        assertEquals(NpcPose.STANDING, shop.pose);
        assertDoesNotThrow(shop::uuidValue);
        assertEquals(1, shop.messages.size());
        assertEquals(MessageTrigger.CLICK, shop.messages.get(0).trigger);
    }

    @Test
    void saveAndDelete() throws Exception {
        NpcStorage storage = new NpcStorage(config);
        NpcData data = new NpcData();
        data.id = "guard";
        data.type = NpcType.MOB;
        data.x = 12.5;
        storage.save(data);
        Path file = config.resolve("yurussnpc/npcs/guard.json");
        // Enums are written as lowercase ids in indented JSON, and a reload keeps type, position
        // and uuid.
        assertTrue(Files.readString(file).contains("\"type\": \"mob\""));
        NpcData read = storage.loadAll().get(0);
        assertEquals(NpcType.MOB, read.type);
        assertEquals(12.5, read.x);
        assertEquals(data.uuid, read.uuid);

        storage.delete("guard");
        assertFalse(Files.exists(file));
        // Deleting a missing NPC does nothing, while saving an NpcData without an id throws
        // IllegalArgumentException.
        assertDoesNotThrow(() -> storage.delete("guard"));
        assertThrows(IllegalArgumentException.class, () -> storage.save(new NpcData()));
    }

    @Test
    void markVisitedOncePerPlayerAcrossInstances() {
        NpcStorage storage = new NpcStorage(config);
        // markVisited returns true only the first time for each NPC and player pair, and a new
        // storage over the same directory still remembers it.
        assertTrue(storage.markVisited("guard", "p1"));
        assertFalse(storage.markVisited("guard", "p1"));
        assertTrue(storage.markVisited("guard", "p2"));
        assertTrue(storage.markVisited("other", "p1"));
        NpcStorage restarted = new NpcStorage(config);
        assertFalse(restarted.markVisited("guard", "p1"));
        assertFalse(restarted.markVisited("other", "p1"));
        assertTrue(restarted.markVisited("other", "p2"));
    }
}
