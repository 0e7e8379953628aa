/*
 * Keeps every NPC as an NpcRuntime in one static registry keyed by normalised id, and carries each
 * NPC from disk to world and back. start wires storage and skins and then loads, and it must run
 * before anything else, because storage and skins stay null until then. Create, update, clone and
 * commit all normalise, validate, persist and then rebuild the visual. The server tick first runs
 * a periodic proximity pass that fires LEAVE and PROXIMITY triggers, then ticks every runtime.
 * Player login, logout, respawn and dimension events reset per-player tracking, so NPCs and team
 * definitions are sent again.
 */
package dev.ixbetor.npc.service;

import dev.ixbetor.npc.IxbetorNPC;
import dev.ixbetor.npc.config.ModConfig;
import dev.ixbetor.npc.entity.NpcTeams;
import dev.ixbetor.npc.npc.NpcData;
import dev.ixbetor.npc.npc.NpcType;
import dev.ixbetor.npc.npc.animation.AnimationType;
import dev.ixbetor.npc.npc.message.MessageTrigger;
import dev.ixbetor.npc.skin.SkinData;
import dev.ixbetor.npc.skin.SkinService;
import dev.ixbetor.npc.storage.NpcStorage;
import dev.ixbetor.npc.util.Packets;
import dev.ixbetor.npc.util.ServerThreadExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Central service: owns all {@link NpcRuntime}s, runs the tick loop,
 * dispatches triggers and turns player input into NPC interactions.
 */
public final class NpcService {

    /**
     * Keyed by the normalised id. LinkedHashMap keeps load and creation order, which is the order
     * ids(), all() and worldSummary report. It is a plain map, and refreshSkinAsync hops back
     * through ServerThreadExecutor before reading it.
     */
    private static final Map<String, NpcRuntime> RUNTIMES = new LinkedHashMap<>();
    /**
     * One team set shared by every runtime; its definition packets go to players on login and
     * respawn.
     */
    private static final NpcTeams TEAMS = new NpcTeams();

    /**
     * Null before start and after stop; isReady and onServerTick test it to detect both states.
     */
    private static MinecraftServer server;
    private static NpcStorage storage;
    private static SkinService skins;
    /**
     * Advances only on END-phase ticks while at least one runtime exists, and paces the proximity
     * pass by modulo.
     */
    private static long tickCounter;

    private NpcService() {}

    // --------------------------------------------------------------- bootstrap

    public static void start(MinecraftServer minecraftServer) {
        // The order matters: the skin service needs storage's skin directory, and loadAll reads
        // storage and uses skins through buildRuntime.
        server = minecraftServer;
        storage = new NpcStorage(FMLPaths.CONFIGDIR.get());
        storage.ensureDirectories();
        skins = new SkinService(storage.skinDirectory());
        skins.load();
        loadAll();
    }

    public static void stop() {
        // Visuals are despawned before the map is cleared, while the runtimes are still reachable;
        // storage is kept, so isReady turns false only through server becoming null.
        for (NpcRuntime runtime : RUNTIMES.values()) {
            runtime.despawnForAll();
        }
        RUNTIMES.clear();
        if (skins != null) {
            skins.shutdown();
        }
        server = null;
    }

    public static boolean isReady() {
        return server != null && storage != null;
    }

    public static MinecraftServer server() { return server; }

    public static NpcStorage storage() { return storage; }

    public static SkinService skins() { return skins; }

    public static NpcTeams teams() { return TEAMS; }

    // ------------------------------------------------------------ registry

    private static void loadAll() {
        // Clearing first makes loadAll usable both at start and from reload.
        RUNTIMES.clear();
        List<NpcData> loaded = storage.loadAll();
        int spawned = 0;
        for (NpcData data : loaded) {
            // Entries with an empty id are skipped silently; for a duplicate id the first loaded
            // entry wins and later ones are only logged.
            if (data.id.isEmpty()) {
                continue;
            }
            if (RUNTIMES.containsKey(data.id)) {
                IxbetorNPC.logger().warn("[ixbetorNPC] Duplicate NPC id '{}' ignored", data.id);
                continue;
            }
            // The runtime is registered even when buildRuntime fails, for example on an unknown
            // world, so the NPC can still be edited or deleted.
            NpcRuntime runtime = new NpcRuntime(data, TEAMS);
            RUNTIMES.put(data.id, runtime);
            if (buildRuntime(runtime)) {
                spawned++;
            }
        }
        // Example: 5 files, one duplicate and one in an unloaded world gives "Loaded 5 NPC(s), 3
        // ready to render", since the first count is the raw file count.
        IxbetorNPC.logger().info("[ixbetorNPC] Loaded {} NPC(s), {} ready to render", loaded.size(), spawned);
    }

    /** Full reload from disk: tears down every visual, then reloads skins and NPCs. */
    public static void reload() {
        for (NpcRuntime runtime : RUNTIMES.values()) {
            runtime.despawnForAll();
        }
        RUNTIMES.clear();
        skins.load();
        loadAll();
        IxbetorNPC.logger().info("[ixbetorNPC] Reload complete");
    }

    public static Collection<NpcRuntime> all() { return RUNTIMES.values(); }

    public static List<String> ids() { return new ArrayList<>(RUNTIMES.keySet()); }

    /**
     * Lookups go through normaliseId, so any input form that normalises to a stored key finds it;
     * a null id yields null, not an exception.
     */
    public static NpcRuntime get(String id) { return id == null ? null : RUNTIMES.get(NpcData.normaliseId(id)); }

    public static NpcRuntime require(String id) {
        NpcRuntime runtime = get(id);
        if (runtime == null) {
            throw new ValidationException("No NPC with id '" + id + "'.");
        }
        return runtime;
    }

    /**
     * Linear scan over all runtimes; this runs once for every interaction packet.
     */
    public static NpcRuntime byEntityId(int entityId) {
        for (NpcRuntime runtime : RUNTIMES.values()) {
            if (runtime.bodyEntityId() == entityId) {
                return runtime;
            }
        }
        return null;
    }

    public static int count() { return RUNTIMES.size(); }

    public static long activeCount() {
        // Counts only NPCs that are both enabled and currently spawned.
        return RUNTIMES.values().stream().filter(r -> r.data().settings.enabled && r.isSpawned()).count();
    }

    // --------------------------------------------------------------- CRUD

    public static NpcRuntime create(NpcData data) {
        // Normalising before the duplicate check makes the map key match the form that is stored.
        data.normalise();
        NpcValidator.validate(data, server);
        if (RUNTIMES.containsKey(data.id)) {
            throw new ValidationException("NPC with id '" + data.id + "' already exists.");
        }
        int limit = ModConfig.maxNpcsPerWorld();
        // A limit of zero or less means unlimited. Example: with a limit of 10 and 10 NPCs whose
        // world string equals data.world, the eleventh is rejected.
        if (limit > 0) {
            long inWorld = RUNTIMES.values().stream().filter(r -> r.data().world.equals(data.world)).count();
            if (inWorld >= limit) {
                throw new ValidationException("World '" + data.world + "' already has the maximum of " + limit + " NPCs.");
            }
        }
        data.createdAt = System.currentTimeMillis();
        data.updatedAt = data.createdAt;

        NpcRuntime runtime = new NpcRuntime(data, TEAMS);
        // Registered and saved before the build; validate has already confirmed the world
        // resolves, so the build's result is not checked here.
        RUNTIMES.put(data.id, runtime);
        storage.save(data);
        buildRuntime(runtime);
        IxbetorNPC.logger().info("[ixbetorNPC] Created NPC '{}' ({}) in {}", data.id, data.type.id(), data.world);
        return runtime;
    }

    public static NpcRuntime update(String id, NpcData replacement) {
        NpcRuntime existing = require(id);
        // Identity fields are copied from the existing NPC, so an update can never rename, re-key
        // or re-date it.
        replacement.id = existing.data().id; // ids are permanent
        replacement.uuid = existing.data().uuid;
        replacement.createdAt = existing.data().createdAt;
        replacement.normalise();
        NpcValidator.validate(replacement, server);

        // Validation has passed by this point, so a rejected replacement leaves the old NPC
        // untouched. Callers still holding the old NpcRuntime now hold a detached object.
        existing.despawnForAll();
        RUNTIMES.remove(existing.data().id);

        replacement.updatedAt = System.currentTimeMillis();
        NpcRuntime runtime = new NpcRuntime(replacement, TEAMS);
        RUNTIMES.put(replacement.id, runtime);
        storage.save(replacement);
        buildRuntime(runtime);
        return runtime;
    }

    public static void delete(String id) {
        NpcRuntime runtime = require(id);
        runtime.despawnForAll();
        RUNTIMES.remove(runtime.data().id);
        storage.delete(runtime.data().id);
        IxbetorNPC.logger().info("[ixbetorNPC] Removed NPC '{}'", runtime.data().id);
    }

    public static NpcRuntime clone(String sourceId, String newId) {
        NpcRuntime source = require(sourceId);
        // The new id is normalised and validated up front for a clear message; create then checks
        // the whole copy again, including the duplicate check and the world limit.
        String targetId = NpcData.normaliseId(newId);
        NpcValidator.validateId(targetId);
        if (RUNTIMES.containsKey(targetId)) {
            throw new ValidationException("NPC with id '" + targetId + "' already exists.");
        }
        NpcData copy = source.data().copy();
        copy.id = targetId;
        // A fresh uuid keeps the clone distinct from its source.
        copy.uuid = UUID.randomUUID().toString();
        return create(copy);
    }

    /**
     * Validates and persists changes made to a runtime's data.
     *
     * @param rebuild true to re-spawn the visual (appearance), false for a cheap save
     */
    public static void commit(NpcRuntime runtime, boolean rebuild) {
        // Edits are made in place. If validation throws, nothing is saved or rebuilt, and the data
        // goes back to the last accepted state, the one in the NPC's file.
        runtime.data().updatedAt = System.currentTimeMillis();
        // Normalising before validation mirrors create and update, so a commit checks the same
        // form that gets saved.
        runtime.data().normalise();
        try {
            NpcValidator.validate(runtime.data(), server);
        } catch (ValidationException e) {
            runtime.revert(storage.load(runtime.data().id));
            throw e;
        }
        storage.save(runtime.data());
        // Without a rebuild only the file changes, and the spawned visual keeps its old appearance
        // until the next rebuild.
        if (rebuild) {
            buildRuntime(runtime);
        }
    }

    // --------------------------------------------------------------- lifecycle

    /** (Re)creates the NPC's visual in its home world, resolving skins first. */
    private static boolean buildRuntime(NpcRuntime runtime) {
        // Returns false only when the world is not loaded. Otherwise it returns whatever
        // runtime.build reports.
        NpcData data = runtime.data();
        ServerLevel level = NpcValidator.resolveLevel(data.world, server);
        if (level == null) {
            IxbetorNPC.logger().warn("[ixbetorNPC] NPC '{}' lives in unknown world '{}'", data.id, data.world);
            return false;
        }
        if (data.type == NpcType.PLAYER) {
            // For PLAYER NPCs the skin is picked in this order: cached skin for the username, then
            // the texture saved with the NPC, then none.
            SkinData cached = data.skin.username.isEmpty() ? null : skins.cached(data.skin.username);
            if (cached == null && !data.skin.value.isEmpty()) {
                // Fall back to the texture stored with the NPC when the skin cache has none.
                cached = new SkinData(data.skin.username, data.skin.uuid, data.skin.value,
                        data.skin.signature, data.skin.fetchedAt);
            }
            runtime.setSkin(cached);
            if (!data.skin.username.isEmpty()) {
                // The visual is built right away with the best skin available, and the async
                // refresh may rebuild it later.
                refreshSkinAsync(runtime, false);
            }
        }
        return runtime.build(level);
    }

    /**
     * Resolves the skin for the NPC's username asynchronously and, on the server
     * thread, rebuilds the NPC if the texture changed. No-op without a username.
     */
    public static void refreshSkinAsync(NpcRuntime runtime, boolean force) {
        // The username is captured now and compared again on completion, so a result for an old
        // name is discarded.
        String username = runtime.data().skin.username;
        if (username.isEmpty()) {
            return;
        }
        skins.resolve(username, force).thenAccept(skin ->
                ServerThreadExecutor.execute(() -> {
                    // Looked up again by id because update or reload may have replaced the runtime
                    // in the meantime; the captured runtime may be stale.
                    NpcRuntime current = get(runtime.data().id);
                    // A null skin, or one for a username the NPC no longer has, leaves the stored
                    // texture untouched.
                    if (current == null || skin == null || !username.equalsIgnoreCase(current.data().skin.username)) {
                        return;
                    }
                    NpcData data = current.data();
                    // Only a change in the texture value counts. Signature and fetch time are
                    // updated in memory every time but are written to disk only when the value
                    // differs.
                    boolean changed = !skin.value.equals(data.skin.value);
                    data.skin.uuid = skin.uuid;
                    data.skin.value = skin.value;
                    data.skin.signature = skin.signature;
                    data.skin.fetchedAt = skin.fetchedAt;
                    current.setSkin(skin);
                    if (changed) {
                        storage.save(data);
                        ServerLevel level = NpcValidator.resolveLevel(data.world, server);
                        // If the world has gone, the new skin is saved but no visual is rebuilt.
                        if (level != null) {
                            current.build(level);
                        }
                    }
                }));
    }

    // --------------------------------------------------------------- interaction

    /** A player interacted with (attack = true: attacked) one of our NPCs. */
    public static void handleInteract(ServerPlayer player, int entityId, boolean attack) {
        NpcRuntime runtime = byEntityId(entityId);
        // A disabled NPC ignores both attacks and right clicks.
        if (runtime == null || !runtime.data().settings.enabled) {
            return;
        }
        // An attack fires only ATTACK; it plays no animation and opens no dialog.
        if (attack) {
            fireTrigger(runtime, player, MessageTrigger.ATTACK);
            return;
        }

        // Right click
        if (storage.markVisited(runtime.data().id, player.m_20149_())) {
            fireTrigger(runtime, player, MessageTrigger.FIRST_VISIT);
        }
        fireTrigger(runtime, player, MessageTrigger.CLICK);
        if (runtime.data().interactAnimation != AnimationType.NONE) {
            runtime.playAnimation(runtime.data().interactAnimation, null, null);
        }
        // isBlank, not isEmpty, so a whitespace-only startDialog opens nothing.
        if (!runtime.data().startDialog.isBlank()) {
            DialogService.open(runtime, player, runtime.data().startDialog);
        }
    }

    /** Runs both layers (visual messages and automation actions) for one event. */
    public static void fireTrigger(NpcRuntime runtime, ServerPlayer player, MessageTrigger trigger) {
        // Visual messages run before automation actions for the same event.
        MessageDispatcher.fire(runtime, player, trigger);
        ActionExecutor.fire(runtime, player, trigger);
    }

    // --------------------------------------------------------------- tick

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase counts, so each server tick is handled once; with no NPCs the counter
        // does not advance.
        if (event.phase != TickEvent.Phase.END || server == null || RUNTIMES.isEmpty()) {
            return;
        }
        tickCounter++;

        // Proximity tracking at a configurable interval (NPCs * players can be many).
        if (tickCounter % Math.max(1, ModConfig.proximityCheckInterval()) == 0) {
            List<ServerPlayer> players = server.m_6846_().m_11314_();
            for (NpcRuntime runtime : RUNTIMES.values()) {
                try {
                    // Leavers are collected before visibility is updated, so LEAVE fires before
                    // PROXIMITY. A failure is caught per runtime, so one broken NPC does not stop
                    // the pass for the others.
                    for (ServerPlayer left : runtime.collectLeavers(players)) {
                        fireTrigger(runtime, left, MessageTrigger.LEAVE);
                    }
                    for (ServerPlayer entered : runtime.updateVisibility(players)) {
                        fireTrigger(runtime, entered, MessageTrigger.PROXIMITY);
                    }
                } catch (Exception e) {
                    IxbetorNPC.logger().error("[ixbetorNPC] Visibility update failed for '{}'", runtime.data().id, e);
                }
            }
        }

        // Per-tick update of every runtime.
        for (NpcRuntime runtime : RUNTIMES.values()) {
            // Same isolation here: an exception in one runtime's tick is logged and the loop goes
            // on.
            try {
                runtime.tick();
            } catch (Exception e) {
                IxbetorNPC.logger().error("[ixbetorNPC] Tick failed for NPC '{}'", runtime.data().id, e);
            }
        }
    }

    // --------------------------------------------------------------- events

    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Team definitions only; entities are spawned by the proximity pass.
            for (Packet<?> packet : TEAMS.definitionPackets()) {
                Packets.send(player, packet);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLeave(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops the player's dialog state and every runtime's tracking of them, so a player who
        // logs in again is treated as newly in range.
        var id = event.getEntity().m_20148_();
        DialogService.clear(id);
        for (NpcRuntime runtime : RUNTIMES.values()) {
            runtime.forget(id);
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            for (NpcRuntime runtime : RUNTIMES.values()) {
                // Forgetting the player makes the next proximity pass treat NPCs in the new
                // dimension as newly in range.
                runtime.forget(player.m_20148_());
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Forget the player so NPCs are sent again, then re-send team definitions.
            for (NpcRuntime runtime : RUNTIMES.values()) {
                runtime.forget(player.m_20148_());
            }
            for (Packet<?> packet : TEAMS.definitionPackets()) {
                Packets.send(player, packet);
            }
        }
    }

    // --------------------------------------------------------------- queries

    public static Map<String, Integer> worldSummary() {
        // Counts NPCs per world string, in registry order; every registered NPC counts, spawned or
        // not.
        Map<String, Integer> summary = new LinkedHashMap<>();
        for (NpcRuntime runtime : RUNTIMES.values()) {
            summary.merge(runtime.data().world, 1, Integer::sum);
        }
        return summary;
    }

    public static List<NpcData> recent(int limit) {
        // Newest createdAt first. A negative limit makes Stream.limit throw
        // IllegalArgumentException.
        return RUNTIMES.values().stream()
                .map(NpcRuntime::data)
                .sorted(Comparator.comparingLong((NpcData d) -> d.createdAt).reversed())
                .limit(limit)
                .toList();
    }

    public static List<String> idsMatching(String prefix) {
        // The prefix is lowercased and compared with the stored ids; a null prefix becomes "" and
        // matches every id.
        String lower = prefix == null ? "" : prefix.toLowerCase(Locale.ROOT);
        return RUNTIMES.keySet().stream().filter(id -> id.startsWith(lower)).toList();
    }
}
