package dev.ixbetor.npc.storage;

import com.google.gson.reflect.TypeToken;

import dev.ixbetor.npc.IxbetorNPC;
import dev.ixbetor.npc.npc.NpcData;
import dev.ixbetor.npc.util.Json;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Files under {@code <config>/yurussnpc/}:
 * <ul>
 *   <li>{@code npcs/<id>.json}: one NPC each,</li>
 *   <li>{@code skins/}: the skin cache, owned by SkinService,</li>
 *   <li>{@code visited.json}: which players have met which NPC, for FIRST_VISIT.</li>
 * </ul>
 */
public final class NpcStorage {

    private final Path root;
    private final Path npcDir;
    private final Path skinDir;
    private final Path visitedFile;
    /** npc id -> player uuids; read from disk on first use. Guarded by this. */
    private Map<String, Set<String>> visited;

    public NpcStorage(Path configDir) {
        this.root = configDir.resolve("yurussnpc");
        this.npcDir = root.resolve("npcs");
        this.skinDir = root.resolve("skins");
        this.visitedFile = root.resolve("visited.json");
    }

    /** A failure is logged; the first save into the missing folder then fails on its own. */
    public void ensureDirectories() {
        try {
            Files.createDirectories(npcDir);
            Files.createDirectories(skinDir);
        } catch (IOException e) {
            IxbetorNPC.logger().error("[ixbetorNPC] Could not create {}", root, e);
        }
    }

    public Path skinDirectory() {
        return skinDir;
    }

    /**
     * Every {@code npcs/*.json}, in file-name order, each normalised. An empty or unreadable file
     * is logged and skipped, so one broken NPC does not keep the others from loading.
     */
    public List<NpcData> loadAll() {
        List<Path> files;
        try (Stream<Path> listing = Files.list(npcDir)) {
            files = listing
                    .filter(p -> p.getFileName().toString().endsWith(".json") && Files.isRegularFile(p))
                    .sorted(Comparator.comparing(p -> p.getFileName().toString()))
                    .toList();
        } catch (NoSuchFileException e) {
            return new ArrayList<>();
        } catch (IOException e) {
            IxbetorNPC.logger().error("[ixbetorNPC] Could not list {}", npcDir, e);
            return new ArrayList<>();
        }
        List<NpcData> loaded = new ArrayList<>();
        for (Path file : files) {
            try {
                NpcData data = read(file);
                if (data == null) {
                    IxbetorNPC.logger().warn("[ixbetorNPC] Skipping empty NPC file {}", file.getFileName());
                    continue;
                }
                loaded.add(data.normalise());
            } catch (Exception e) {
                IxbetorNPC.logger().warn("[ixbetorNPC] Skipping unreadable NPC file {}: {}", file.getFileName(), e.getMessage());
            }
        }
        return loaded;
    }

    /**
     * Reads back {@code npcs/<id>.json}, normalised: the NPC as it was last saved. Throws
     * UncheckedIOException when the file can't be read.
     */
    public NpcData load(String id) {
        try {
            return read(npcFile(id)).normalise();
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read the file of NPC '" + id + "'", e);
        }
    }

    /** One NPC file as stored, or null when it is empty. */
    private static NpcData read(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return Json.PRETTY.fromJson(reader, NpcData.class);
        }
    }

    /**
     * Writes {@code npcs/<id>.json}, replacing the old file in one move so a crash mid-write
     * never leaves half a file. Throws UncheckedIOException on failure.
     */
    public void save(NpcData data) {
        write(npcFile(data.id), Json.PRETTY.toJson(data));
    }

    /** Removes {@code npcs/<id>.json}; a missing file is not an error. */
    public void delete(String id) {
        try {
            Files.deleteIfExists(npcFile(id));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not delete the file of NPC '" + id + "'", e);
        }
    }

    /**
     * Records that the player has interacted with the NPC.
     *
     * @return true only the first time for this pair, across restarts
     */
    public synchronized boolean markVisited(String npcId, String playerUuid) {
        if (visited == null) {
            visited = readVisited();
        }
        if (!visited.computeIfAbsent(npcId, k -> new HashSet<>()).add(playerUuid)) {
            return false;
        }
        // A failed write keeps the visit in memory, so it still counts until the next restart.
        try {
            write(visitedFile, Json.COMPACT.toJson(visited));
        } catch (UncheckedIOException e) {
            IxbetorNPC.logger().error("[ixbetorNPC] Could not save {}", visitedFile, e);
        }
        return true;
    }

    private Map<String, Set<String>> readVisited() {
        Map<String, Set<String>> result = new HashMap<>();
        if (!Files.exists(visitedFile)) {
            return result;
        }
        try (Reader reader = Files.newBufferedReader(visitedFile, StandardCharsets.UTF_8)) {
            Map<String, Set<String>> stored = Json.COMPACT.fromJson(reader, new TypeToken<Map<String, Set<String>>>() { }.getType());
            if (stored != null) {
                stored.forEach((npc, players) -> {
                    if (npc != null && players != null) {
                        result.put(npc, new HashSet<>(players));
                    }
                });
            }
        } catch (Exception e) {
            // Starting empty means FIRST_VISIT may fire again for players already recorded.
            IxbetorNPC.logger().warn("[ixbetorNPC] Could not read {}, starting with no visits: {}", visitedFile, e.getMessage());
        }
        return result;
    }

    private Path npcFile(String id) {
        // Ids are normalised to [a-z0-9_-], so they are safe as file names; an empty one is not.
        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("An NPC without an id cannot be stored");
        }
        return npcDir.resolve(id + ".json");
    }

    /**
     * Writes through a sibling temp file and one move, so a crash mid-write never leaves half a
     * file. Also used for the skin cache. Throws UncheckedIOException on failure.
     */
    public static void write(Path file, String json) {
        Path temp = file.resolveSibling(file.getFileName() + ".tmp");
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(temp, json, StandardCharsets.UTF_8);
            try {
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write " + file, e);
        }
    }
}
