package dev.ixbetor.npc.entity;

import com.mojang.datafixers.util.Pair;

import dev.ixbetor.npc.npc.NpcData;
import dev.ixbetor.npc.npc.pose.NpcPose;
import dev.ixbetor.npc.skin.SkinData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundRotateHeadPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The virtual, client-visible embodiment of one NPC. It carries a server-only
 * "source" entity used purely to generate tracked state (position, metadata,
 * head rotation) which is then serialized into outbound packets addressed to
 * a virtual entity id.
 */
public abstract class NpcVisual {

    /**
     * Allocated once per instance and kept across discard() and rebuilds, so clients see the same
     * id.
     */
    private final int entityId = VirtualIds.next();
    protected Entity source;

    /** The virtual entity id these packets are addressed to. */
    public final int entityId() { return entityId; }

    /** The server-only entity instance backing this visual (may be null pre-build). */
    public final Entity source() { return source; }

    public final boolean isBuilt() { return source != null; }

    /**
     * Drops the source entity; the visual can be built again later.
     */
    public void discard() { this.source = null; }

    /**
     * Construct and configure {@link #source} from the definition. Returns
     * false if the entity could not be created (e.g. unknown entity type).
     */
    public abstract boolean build(ServerLevel level, NpcData npc, SkinData skin);

    /** The team member name used for this NPC's team entry. */
    public abstract String teamMember();

    /** The packets that spawn this visual on a client, in order. */
    public abstract List<Packet<?>> spawnPackets();

    /** Syncs the source entity to a new location (for packet generation). */
    public void place(double x, double y, double z, float yaw, float pitch, float headYaw) {
        // This does nothing until build has set source.
        if (source == null) return;
        source.m_7678_(x, y, z, yaw, pitch);
        source.m_5618_(yaw);
        source.m_5616_(headYaw);
        source.m_146867_();
        // The virtual id is set again after moving so later packets still carry it.
        source.m_20234_(entityId);
    }

    /** A fresh full-position teleport packet at the source entity's coordinates. */
    public Packet<?> teleportPacket() {
        return new ClientboundTeleportEntityPacket(source);
    }

    /** Head rotation packet for the source entity. */
    public Packet<?> headRotationPacket() {
        return new ClientboundRotateHeadPacket(source, angleToByte(source.m_6080_()));
    }

    /** Entity-data packet for the source entity. */
    public Packet<?> metadataPacket() {
        // A null pack is sent as an empty list rather than passed through.
        List<SynchedEntityData.DataValue<?>> packed = source.m_20088_().m_252804_();
        return new ClientboundSetEntityDataPacket(entityId, packed == null ? List.of() : packed);
    }

    /** Despawn packet removing this virtual entity id from a client. */
    public Packet<?> removePacket() {
        return new ClientboundRemoveEntitiesPacket(new int[] { entityId });
    }

    /** Builds the equipment packet from the definition's equipment map, or
     *  null if there's nothing to equip or every entry failed to resolve. */
    public Packet<?> equipmentPacket(NpcData npc) {
        if (npc.equipment == null || npc.equipment.isEmpty()) return null;
        List<Pair<EquipmentSlot, ItemStack>> slots = new ArrayList<>();
        for (Map.Entry<String, String> entry : npc.equipment.entrySet()) {
            EquipmentSlot slot = equipmentSlot(entry.getKey());
            // Unknown slot names are skipped silently.
            if (slot == null) continue;
            ResourceLocation id = ResourceLocation.m_135820_(entry.getValue());
            // Items that do not resolve are skipped silently, so a partly bad map still equips the
            // rest. Asked first, since the item registry answers an unknown id with air.
            if (id == null || !ForgeRegistries.ITEMS.containsKey(id)) continue;
            Item item = ForgeRegistries.ITEMS.getValue(id);
            slots.add(Pair.of(slot, new ItemStack(item)));
        }
        return slots.isEmpty() ? null
                : new ClientboundSetEquipmentPacket(entityId, slots);
    }

    /** Resolves a slot name ("mainhand", "head", ...) to its {@link EquipmentSlot}. */
    public static EquipmentSlot equipmentSlot(String name) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Case-insensitive, so "MainHand" and "mainhand" match the same slot; no match returns
            // null.
            if (slot.m_20751_().equalsIgnoreCase(name)) return slot;
        }
        return null;
    }

    // ---- shared flag wiring common to built visuals ----

    protected void applyCommonState(NpcData npc) {
        // Requires source to be set; gravity is stored inverted into the no-gravity flag.
        source.m_20225_(npc.settings.silent);
        source.m_20242_(!npc.settings.gravity);
        source.m_146915_(npc.settings.glowing);
        source.m_6842_(false);

        // Crawling is approximated by the swimming pose.
        source.m_20124_(vanillaPose(npc.pose));
        source.m_20260_(npc.pose.vanillaFallback() == NpcPose.CROUCHING);
    }

    public static Pose vanillaPose(NpcPose pose) {
        return switch (pose.vanillaFallback()) {
            case CROUCHING -> Pose.CROUCHING;
            case SLEEPING -> Pose.SLEEPING;
            case SWIMMING -> Pose.SWIMMING;
            // Crawling has no pose of its own here and shares SWIMMING.
            case CRAWLING -> Pose.SWIMMING;
            default -> Pose.STANDING;
        };
    }

    // ---- helpers ----

    public static byte angleToByte(float degrees) {
        // 256 steps per turn, floored, e.g. 90° gives 64; 180° gives 128, which wraps to -128;
        // 360° gives 0.
        return (byte) (Math.floor(degrees * 256f / 360f));
    }

    protected static List<Packet<?>> list(Packet<?>... packets) {
        List<Packet<?>> out = new ArrayList<>(packets.length);
        // Null packets are dropped, e.g. an equipmentPacket() that returned null.
        for (Packet<?> packet : packets) if (packet != null) out.add(packet);
        return out;
    }
}
