/*
 * Holds the live state of one NPC on the server and keeps each nearby player's client in step with
 * it. build creates the body, optional nameplate and seat visuals and must run before anything is
 * shown; updateVisibility then spawns or despawns them per player and reports who stepped into the
 * interaction radius. tick samples the one-shot or idle animation, eases head and body angles
 * toward their targets and broadcasts only the packets whose encoded values changed. Per-player
 * maps keyed by UUID hold viewers, in-range flags, message cooldowns, an active speech bubble and
 * a queue of pending bubble messages.
 */
package dev.ixbetor.npc.service;

import dev.ixbetor.npc.IxbetorNPC;
import dev.ixbetor.npc.config.ModConfig;
import dev.ixbetor.npc.entity.HologramVisual;
import dev.ixbetor.npc.entity.MobVisual;
import dev.ixbetor.npc.entity.NpcTeams;
import dev.ixbetor.npc.entity.NpcVisual;
import dev.ixbetor.npc.entity.PlayerInfoPackets;
import dev.ixbetor.npc.entity.PlayerVisual;
import dev.ixbetor.npc.entity.SeatVisual;
import dev.ixbetor.npc.npc.NpcData;
import dev.ixbetor.npc.npc.NpcType;
import dev.ixbetor.npc.npc.animation.AnimationDefinition;
import dev.ixbetor.npc.npc.animation.AnimationFrame;
import dev.ixbetor.npc.npc.animation.AnimationRegistry;
import dev.ixbetor.npc.npc.animation.AnimationType;
import dev.ixbetor.npc.npc.animation.Keyframe;
import dev.ixbetor.npc.npc.message.NpcMessage;
import dev.ixbetor.npc.npc.pose.NpcPose;
import dev.ixbetor.npc.skin.SkinData;
import dev.ixbetor.npc.util.Packets;
import dev.ixbetor.npc.util.TextUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundAnimatePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.Vec3;

/**
 * Live, server-authoritative state for one NPC: the visual entity, the per-player
 * viewer set, cooldowns, the animation engine and speech bubbles.
 */
public final class NpcRuntime {

    private NpcData data;
    private final NpcTeams teams;

    private ServerLevel level;
    private NpcVisual body;
    private HologramVisual nameplate;
    private SeatVisual seat;
    private SkinData skin;

    /**
     * Players who have been sent the spawn packets; broadcast and nearestViewer only reach these.
     */
    private final Set<UUID> viewers = new HashSet<>();
    /**
     * Players counted inside the interaction radius; updateVisibility adds to it only while the
     * player can also see the NPC.
     */
    private final Set<UUID> inRange = new HashSet<>();
    /**
     * Per player, cooldown key to the epoch millisecond at which it is ready again. Despawning
     * keeps these; only forget drops them.
     */
    private final Map<UUID, Map<String, Long>> cooldowns = new HashMap<>();
    /**
     * At most one bubble per player; further bubble messages wait in queues.
     */
    private final Map<UUID, SpeechBubble> bubbles = new HashMap<>();
    private final Map<UUID, Deque<NpcMessage>> queues = new HashMap<>();

    /**
     * A one-shot animation, when set, is sampled instead of the idle one, and idle does not
     * advance meanwhile.
     */
    private ActiveAnimation oneShot;
    private ActiveAnimation idle;

    private float headYaw, bodyYaw, headPitch;
    private double yOffset;
    private boolean crouching;
    /**
     * Last values sent to clients, compared each tick so a packet is only broadcast on change. The
     * NaN height makes the first tick always send a teleport; build resets both markers.
     */
    private byte lastSentHeadYaw = Byte.MIN_VALUE;
    private byte lastSentBodyYaw, lastSentPitch;
    private boolean lastSentCrouch;
    private double lastSentY = Double.NaN;

    public NpcRuntime(NpcData data, NpcTeams teams) {
        this.data = data;
        this.teams = teams;
        this.headYaw = data.yaw;
        this.bodyYaw = data.yaw;
        this.headPitch = data.pitch;
        // Idle reads data.idleAnimation, so data must be assigned first.
        restartIdle();
    }

    // ------------------------------------------------------------------ accessors

    public NpcData data() { return data; }
    public SkinData skin() { return skin; }
    /**
     * False after a failed build, since build nulls the body then.
     */
    public boolean isSpawned() { return body != null && body.isBuilt(); }
    /**
     * Returns the internal set itself, not a copy.
     */
    public Set<UUID> viewers() { return viewers; }
    /**
     * -1 when nothing has been built.
     */
    public int bodyEntityId() { return body != null ? body.entityId() : -1; }

    public void setSkin(SkinData skin) { this.skin = skin; }

    /** Puts back the data last accepted after a refused edit. Nothing was rebuilt, so the visuals still show it. */
    void revert(NpcData accepted) { this.data = accepted; }

    // ------------------------------------------------------------------ building

    /** Builds all visual entities in the level. */
    public boolean build(ServerLevel level) {
        // Removes the previous visuals from their viewers through the old level before it is
        // replaced; every player then has to be spawned again through updateVisibility or
        // spawnFor.
        despawnForAll();
        this.level = level;
        this.body = data.type == NpcType.MOB ? new MobVisual() : new PlayerVisual();
        // On failure the body stays null, so the NPC reports not spawned and updateVisibility
        // shows it to no one.
        if (!body.build(level, data, skin)) {
            body = null;
            return false;
        }
        nameplate = null;
        // The nameplate is skipped when hidden or when its text parses to blank, and a failed
        // nameplate build leaves it null rather than failing the NPC.
        if (data.nameplate.visible && !nameplateText().getString().isBlank()) {
            HologramVisual holo = new HologramVisual()
                    .text(nameplateText())
                    .scale(data.nameplate.scale)
                    .viewRange(data.nameplate.viewRange)
                    .backgroundColor(data.nameplate.backgroundColor)
                    .shadow(data.nameplate.textShadow)
                    .seeThrough(data.nameplate.seeThrough);
            if (holo.build(level, data, skin)) nameplate = holo;
        }
        seat = null;
        // Only the sitting pose gets a seat entity, which spawnFor later links to the body through
        // a passenger packet.
        if (data.pose == NpcPose.SITTING) {
            SeatVisual sv = new SeatVisual();
            if (sv.build(level, data, skin)) seat = sv;
        }
        // Angles and markers go back to the stored pose so easing starts from rest and the first
        // tick resends the transform.
        headYaw = data.yaw;
        bodyYaw = data.yaw;
        headPitch = data.pitch;
        yOffset = 0;
        crouching = data.pose.vanillaFallback() == NpcPose.CROUCHING;
        lastSentHeadYaw = Byte.MIN_VALUE;
        lastSentY = Double.NaN;
        restartIdle();
        placeVisuals();
        return true;
    }

    private Component nameplateText() {
        // A blank nameplate text falls back to the display name.
        String text = data.nameplate.text.isBlank() ? data.displayName : data.nameplate.text;
        return TextUtil.parse(text);
    }

    private void placeVisuals() {
        if (body == null) return;
        double y = data.y + yOffset;
        // Height includes the animation's vertical offset, and the nameplate and seat are placed
        // relative to that same height.
        body.place(data.x, y, data.z, bodyYaw, headPitch, headYaw);
        if (nameplate != null) {
            nameplate.place(data.x, y + data.nameplate.height, data.z, 0, 0, 0);
        }
        if (seat != null) {
            seat.place(data.x, y + SeatVisual.SEAT_OFFSET, data.z, bodyYaw, 0, bodyYaw);
        }
    }

    // ------------------------------------------------------------------ visibility

    public boolean visibleTo(ServerPlayer player) {
        return viewers.contains(player.m_20148_());
    }

    /** Adds the player to the viewer set, then sends the team, entity, equipment, nameplate and seat. */
    public void spawnFor(ServerPlayer player) {
        // Adding to the set doubles as the duplicate check: a player already viewing gets nothing
        // sent again.
        if (body == null || !viewers.add(player.m_20148_())) return;
        // The team is defined and the body joined to it before the entity spawns; the team is
        // picked from the glow colour.
        Packets.send(player, teams.definitionPacket(teams.teamFor(data.settings.glowColor)));
        Packets.send(player, teams.joinPacket(teams.teamFor(data.settings.glowColor), body.teamMember()));
        Packets.send(player, body.spawnPackets());
        Packet<?> equip = body.equipmentPacket(data);
        if (equip != null) Packets.send(player, equip);
        if (nameplate != null) Packets.send(player, nameplate.spawnPackets());
        if (seat != null) {
            Packets.send(player, seat.spawnPackets());
            // The seat is spawned before the passenger packet so the packet refers to entities the
            // client already has.
            Packets.send(player, seat.passengersPacket(body.entityId()));
        }
    }

    /** Removes everything from one player and drops them from the viewer set. */
    public void despawnFor(ServerPlayer player) {
        if (!viewers.remove(player.m_20148_())) return;
        sendDespawn(player);
    }

    /**
     * Sends removal packets only; callers keep the viewer and in-range sets consistent themselves.
     */
    private void sendDespawn(ServerPlayer player) {
        if (body != null) {
            Packets.send(player, teams.leavePacket(teams.teamFor(data.settings.glowColor), body.teamMember()));
            Packets.send(player, body.removePacket());
            // Player bodies also get a player-info removal for their profile id.
            if (body instanceof PlayerVisual pv && pv.profile() != null) {
                Packets.send(player, PlayerInfoPackets.remove(pv.profile().getId()));
            }
        }
        if (nameplate != null) Packets.send(player, nameplate.removePacket());
        if (seat != null) Packets.send(player, seat.removePacket());
        clearBubble(player);
        // Queued messages go with the bubble, so none is shown to a player who no longer sees the NPC.
        queues.remove(player.m_20148_());
    }

    /** Despawns from everyone and clears all viewer state. */
    public void despawnForAll() {
        // Without a level nothing was ever built, so only the viewer set is cleared.
        if (level == null) {
            viewers.clear();
            return;
        }
        // Players who are no longer online get no packets but are still dropped from the set
        // below. Cooldowns survive.
        for (UUID id : new ArrayList<>(viewers)) {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(id);
            if (player != null) sendDespawn(player);
        }
        viewers.clear();
        inRange.clear();
        bubbles.clear();
        queues.clear();
    }

    /**
     * Drops every trace of a player id without sending packets, cooldowns included.
     */
    public void forget(UUID playerId) {
        viewers.remove(playerId);
        inRange.remove(playerId);
        bubbles.remove(playerId);
        queues.remove(playerId);
        cooldowns.remove(playerId);
    }

    // ------------------------------------------------------------------ proximity

    /**
     * Spawns the NPC for newly-near players, despawns it for players who left,
     * and returns the players who just stepped inside the interaction radius.
     *
     * @param onlinePlayers candidate players; those in other levels are skipped
     * @return players newly entering the interaction radius
     */
    public List<ServerPlayer> updateVisibility(List<ServerPlayer> onlinePlayers) {
        List<ServerPlayer> entered = new ArrayList<>();
        if (body == null) return entered;
        // Distances are compared squared, so a visibility distance of 48 gives 2304 and an
        // interaction radius of 3 gives 9.
        double viewSq = (double) ModConfig.visibilityDistance() * ModConfig.visibilityDistance();
        double touchSq = data.interactionRadius * data.interactionRadius;
        Vec3 pos = new Vec3(data.x, data.y, data.z);

        Set<UUID> stillVisible = new HashSet<>();
        for (ServerPlayer player : onlinePlayers) {
            // Players in another level never reach stillVisible, so the loop below despawns the
            // NPC for them.
            if (player.m_9236_() != level) continue;
            double dist = player.m_20182_().m_82557_(pos);
            // A disabled NPC counts as unseen, so it is despawned for everyone on the next update.
            boolean canSee = dist <= viewSq && data.settings.enabled;
            if (canSee) {
                stillVisible.add(player.m_20148_());
                if (!viewers.contains(player.m_20148_())) spawnFor(player);
                boolean near = dist <= touchSq;
                boolean wasNear = inRange.contains(player.m_20148_());
                // Only the transition into the radius is reported; a player already inside is not
                // returned again.
                if (near && !wasNear) {
                    inRange.add(player.m_20148_());
                    entered.add(player);
                } else if (!near && wasNear) {
                    inRange.remove(player.m_20148_());
                }
            }
        }

        // Iterates a copy because viewers is modified inside the loop.
        for (UUID id : new ArrayList<>(viewers)) {
            if (!stillVisible.contains(id)) {
                ServerPlayer player = level.m_7654_().m_6846_().m_11259_(id);
                viewers.remove(id);
                inRange.remove(id);
                if (player != null) sendDespawn(player);
            }
        }
        return entered;
    }

    /** Players previously in range who have now walked out of it. */
    public List<ServerPlayer> collectLeavers(List<ServerPlayer> onlinePlayers) {
        // Call this before updateVisibility to catch every leaver: that method clears inRange for
        // players who step out of the radius or out of view, and they would then not be reported
        // here. Offline players are removed but not returned.
        List<ServerPlayer> left = new ArrayList<>();
        double touchSq = data.interactionRadius * data.interactionRadius;
        Vec3 pos = new Vec3(data.x, data.y, data.z);
        for (UUID id : new ArrayList<>(inRange)) {
            ServerPlayer player = level == null ? null : level.m_7654_().m_6846_().m_11259_(id);
            boolean gone = player == null || player.m_9236_() != level
                    || player.m_20182_().m_82557_(pos) > touchSq;
            if (gone) {
                inRange.remove(id);
                if (player != null) left.add(player);
            }
        }
        return left;
    }

    // ------------------------------------------------------------------ tick loop

    /** Advances animations and pushes updated transforms/metadata to viewers. */
    public void tick() {
        // With no viewers nothing advances, so animations and bubble timers pause until someone
        // can see the NPC again.
        if (body == null || viewers.isEmpty()) return;

        AnimationFrame frame = sampleAnimation();
        applyFrame(frame);
        tickBubbles();
    }

    private AnimationFrame sampleAnimation() {
        AnimationFrame frame = AnimationFrame.NEUTRAL;
        if (oneShot != null) {
            frame = step(oneShot);
            // The finished frame is still returned and applied; the one-shot is dropped afterwards
            // and idle resumes next tick.
            if (oneShot.finished()) oneShot = null;
        } else if (idle != null) {
            frame = step(idle);
        }
        return frame;
    }

    private AnimationFrame step(ActiveAnimation active) {
        float prev = active.progress();
        AnimationFrame frame = active.advance();
        float curr = active.progress();
        AnimationDefinition def = active.definition();
        // Progress going backwards means a loop wrapped: the keyframes from prev up to 1.0 fire
        // this tick. A wrap lands on exactly 0, so the next tick starts the new pass from 0 and
        // fires its time-0 keyframe, as on the first pass.
        List<Integer> crossed = curr >= prev
                ? def.keyframesCrossed(prev, curr)
                : def.keyframesCrossed(prev, 1.0f);
        // Indexes point into the definition's keyframe list; only the swing flags produce packets
        // here.
        for (int index : crossed) {
            Keyframe key = def.keyframes().get(index);
            // Animate action 0 swings the main hand, 3 the off hand.
            if (key.swingMain()) {
                broadcast(new ClientboundAnimatePacket(body.source(), 0));
            }
            if (key.swingOff()) {
                broadcast(new ClientboundAnimatePacket(body.source(), 3));
            }
        }
        return frame;
    }

    private void applyFrame(AnimationFrame frame) {
        float targetHead = data.yaw;
        float targetPitch = data.pitch;
        // Only viewers within lookDistance are watched, and the nearest one wins.
        ServerPlayer watch = (data.lookAtPlayer || data.idleAnimation == AnimationType.LOOK_AT_PLAYER)
                ? nearestViewer(data.lookDistance) : null;
        if (watch != null) {
            Vec3 eye = watch.m_146892_();
            double dx = eye.f_82479_ - data.x;
            // Target angles are measured from an eye height 1.62 above the NPC's feet. A player
            // straight along +z gives atan2 of 90, so yaw 0; a player above gives a negative,
            // upward pitch.
            double dy = eye.f_82480_ - (data.y + 1.62);
            double dz = eye.f_82481_ - data.z;
            double horiz = Math.sqrt(dx * dx + dz * dz);
            targetHead = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
            targetPitch = (float) (-Math.toDegrees(Math.atan2(dy, horiz)));
        }

        float headTarget = NpcData.wrapDegrees(targetHead + frame.headYaw());
        float pitchTarget = clampPitch(targetPitch + frame.headPitch());
        // The body turns toward the watched player too, unless only the head should follow.
        float bodyTarget = watch != null && !data.lookHeadOnly
                ? NpcData.wrapDegrees(targetHead + frame.bodyYaw())
                : NpcData.wrapDegrees(data.yaw + frame.bodyYaw());

        // Each tick the head turns at most 22 degrees and the body 12, the shorter way round: from
        // 0 toward 50 the head goes 22, 44, 50; from 170 to -170 the wrapped difference is 20, so
        // it lands on -170 at once.
        headYaw = approachAngle(headYaw, headTarget, 22f);
        headPitch = approachAngle(headPitch, pitchTarget, 22f);
        bodyYaw = approachAngle(bodyYaw, bodyTarget, 12f);
        yOffset = frame.yOffset();

        // Both the pose's fallback and the frame's crouch flag make the body crouch.
        crouching = data.pose.vanillaFallback() == NpcPose.CROUCHING || frame.crouch();

        placeVisuals();

        byte encodedHead = NpcVisual.angleToByte(headYaw);
        if (encodedHead != lastSentHeadYaw) {
            lastSentHeadYaw = encodedHead;
            broadcast(body.headRotationPacket());
        }
        // The teleport carries the body yaw and the pitch, so it is sent when either byte-encoded
        // angle changes or the height changes by more than 0.002. The nameplate follows the height.
        byte encodedBody = NpcVisual.angleToByte(bodyYaw);
        byte encodedPitch = NpcVisual.angleToByte(headPitch);
        boolean moved = Double.isNaN(lastSentY) || Math.abs((data.y + yOffset) - lastSentY) > 0.002;
        if (moved || encodedBody != lastSentBodyYaw || encodedPitch != lastSentPitch) {
            lastSentBodyYaw = encodedBody;
            lastSentPitch = encodedPitch;
            broadcast(body.teleportPacket());
        }
        if (moved) {
            lastSentY = data.y + yOffset;
            if (nameplate != null) broadcast(nameplate.teleportPacket());
        }
        // lastSentCrouch starts false, so a standing NPC sends no metadata until it first
        // crouches.
        if (crouching != lastSentCrouch) {
            lastSentCrouch = crouching;
            body.source().m_20124_(crouching ? Pose.CROUCHING : NpcVisual.vanillaPose(data.pose));
            body.source().m_20260_(crouching);
            broadcast(body.metadataPacket());
        }
    }

    private void tickBubbles() {
        if (bubbles.isEmpty() && queues.isEmpty()) return;
        for (UUID id : new ArrayList<>(bubbles.keySet())) {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(id);
            SpeechBubble bubble = bubbles.get(id);
            if (player == null || bubble == null) {
                bubbles.remove(id);
                continue;
            }
            // Timers count ticks; an expired bubble is removed and the next queued message starts
            // in the same tick.
            bubble.remainingTicks--;
            if (bubble.expired()) {
                Packets.send(player, bubble.visual.removePacket());
                bubbles.remove(id);
                startNextQueued(player);
                continue;
            }
            // The bubble sits 0.45 above the nameplate height and follows the animation offset, so
            // it is re-teleported every tick.
            double y = data.y + yOffset + data.nameplate.height + 0.45;
            bubble.visual.place(data.x, y, data.z, 0, 0, 0);
            Packets.send(player, bubble.visual.teleportPacket());
            // While fading, the text opacity is rewritten and the metadata resent each tick.
            if (bubble.fading()) {
                bubble.visual.textOpacity(bubble.opacity());
                bubble.visual.apply();
                bubble.visual.place(data.x, y, data.z, 0, 0, 0);
                Packets.send(player, bubble.visual.metadataPacket());
            }
        }
        // Players with pending messages but no bubble start the next one here, including after a
        // bubble failed to build.
        for (UUID id : new ArrayList<>(queues.keySet())) {
            if (bubbles.containsKey(id)) continue;
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(id);
            if (player == null) {
                queues.remove(id);
                continue;
            }
            startNextQueued(player);
        }
    }

    private ServerPlayer nearestViewer(double range) {
        if (level == null) return null;
        ServerPlayer best = null;
        // The search starts at the squared range with a strict comparison, so a player exactly at
        // the range is not picked and ties keep the first one found.
        double bestDist = range * range;
        Vec3 pos = new Vec3(data.x, data.y, data.z);
        for (UUID id : viewers) {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(id);
            if (player == null || player.m_9236_() != level) continue;
            double dist = player.m_20182_().m_82557_(pos);
            if (dist < bestDist) {
                bestDist = dist;
                best = player;
            }
        }
        return best;
    }

    // ------------------------------------------------------------------ animation

    public void playAnimation(AnimationType type, Integer durationMs, Boolean loopOverride) {
        if (type == null || type == AnimationType.NONE) {
            oneShot = null;
            return;
        }
        AnimationDefinition def = AnimationRegistry.get(type);
        // A null or non-positive duration and a null loop flag fall back to the definition's
        // defaults.
        int duration = durationMs != null && durationMs > 0 ? durationMs : def.defaultDurationMs();
        boolean loop = loopOverride != null ? loopOverride : def.loopByDefault();
        ActiveAnimation active = new ActiveAnimation(def, duration, loop, def.priority());
        // A new animation replaces the running one only at equal or higher priority; a lower one
        // is dropped.
        if (oneShot == null || active.priority() >= oneShot.priority()) {
            oneShot = active;
        }
    }

    public void stopAnimation() {
        oneShot = null;
    }

    public void restartIdle() {
        AnimationType type = data.idleAnimation;
        // Look-at is handled in applyFrame rather than as a keyframed animation, so it leaves idle
        // empty.
        if (type == null || type == AnimationType.NONE || type == AnimationType.LOOK_AT_PLAYER) {
            idle = null;
            return;
        }
        AnimationDefinition def = AnimationRegistry.get(type);
        // Idle always loops at its default duration.
        idle = new ActiveAnimation(def, def.defaultDurationMs(), true, def.priority());
    }

    // ------------------------------------------------------------------ messages & bubbles

    public void queueBubble(ServerPlayer player, NpcMessage message) {
        queues.computeIfAbsent(player.m_20148_(), id -> new ArrayDeque<>()).add(message);
        // The message starts at once only when no bubble is showing; otherwise it waits for the
        // current one to expire.
        if (!bubbles.containsKey(player.m_20148_())) startNextQueued(player);
    }

    private void startNextQueued(ServerPlayer player) {
        Deque<NpcMessage> queue = queues.get(player.m_20148_());
        if (queue == null || queue.isEmpty()) {
            // An empty queue is removed so tickBubbles stops visiting this player.
            queues.remove(player.m_20148_());
            return;
        }
        NpcMessage next = queue.poll();
        showBubble(player, TextUtil.parse(next.text), next.durationMs);
    }

    /** Shows (or replaces) an individual speech bubble for one player. */
    public void showBubble(ServerPlayer player, Component text, int durationMs) {
        if (level == null) return;
        // Any current bubble is replaced, not stacked; the queue is left untouched and resumes
        // when this bubble expires.
        clearBubble(player);
        HologramVisual visual = new HologramVisual()
                .text(text)
                .scale(1.0f)
                .viewRange(1.0f)
                .backgroundColor(0x90101018)
                .shadow(false)
                .seeThrough(false);
        if (!visual.build(level, data, skin)) return;
        double y = data.y + yOffset + data.nameplate.height + 0.45;
        visual.place(data.x, y, data.z, 0, 0, 0);
        Packets.send(player, visual.spawnPackets());
        // Milliseconds become 50 ms ticks with a minimum of 1: 3000 ms gives 60, 20 ms gives 1.
        bubbles.put(player.m_20148_(), new SpeechBubble(visual, Math.max(1, durationMs / 50)));
    }

    public void clearBubble(ServerPlayer player) {
        SpeechBubble bubble = bubbles.remove(player.m_20148_());
        if (bubble != null) Packets.send(player, bubble.visual.removePacket());
    }

    // ------------------------------------------------------------------ cooldowns

    /**
     * Returns {@code true} when the cooldown has expired for the player and
     * immediately arms the next one. Keys are chosen by the caller.
     */
    public boolean tryCooldown(UUID playerId, String key, int seconds) {
        // Non-positive cooldowns always pass and store nothing.
        if (seconds <= 0) return true;
        long now = System.currentTimeMillis();
        Map<String, Long> perPlayer = cooldowns.computeIfAbsent(playerId, id -> new HashMap<>());
        Long readyAt = perPlayer.get(key);
        // Ready when the stored time is not after now: a 5 s cooldown armed at 1000 blocks until
        // 5999 and passes again at 6000, re-arming to 11000.
        if (readyAt != null && readyAt > now) return false;
        // seconds is widened to long before multiplying.
        perPlayer.put(key, now + seconds * 1000L);
        return true;
    }

    // ------------------------------------------------------------------ equipment refresh

    public void refreshEquipment() {
        if (body == null) return;
        Packet<?> packet = body.equipmentPacket(data);
        // Sent to all current viewers, so a change to the equipment in data shows without a
        // respawn.
        if (packet != null) broadcast(packet);
    }

    private void broadcast(Packet<?> packet) {
        if (packet == null || level == null) return;
        for (UUID id : viewers) {
            // Viewer ids whose player is offline are skipped.
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(id);
            if (player != null) Packets.send(player, packet);
        }
    }

    // ------------------------------------------------------------------ helpers

    private static float clampPitch(float pitch) {
        if (pitch > 90) return 90;
        if (pitch < -90) return -90;
        return pitch;
    }

    private static float approachAngle(float current, float target, float maxDelta) {
        float diff = NpcData.wrapDegrees(target - current);
        if (Math.abs(diff) <= maxDelta) return NpcData.wrapDegrees(target);
        return NpcData.wrapDegrees(current + Math.signum(diff) * maxDelta);
    }

    void debug(String message, Object... args) {
        if (ModConfig.debug()) {
            // The arguments go to the logger as format arguments, with the NPC id in the prefix.
            IxbetorNPC.logger().info("[yurussNPC][" + data.id + "] " + message, args);
        }
    }
}
