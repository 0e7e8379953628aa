/*
 * Turns the NPC's entityType id into an entity of that type, gives it the virtual id and the NPC's
 * UUID, and applies the shared and mob-specific settings. It is then sent as add-entity, metadata
 * and head rotation packets. Every failure path logs and returns false, leaving source null.
 */
package dev.ixbetor.npc.entity;

import dev.ixbetor.npc.IxbetorNPC;
import dev.ixbetor.npc.npc.NpcData;
import dev.ixbetor.npc.skin.SkinData;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

/**
 * Renders a virtual non-player {@link net.minecraft.world.entity.EntityType}
 * straight from the NPC definition, with its optional settings (silent,
 * gravity, no-AI, invulnerable, glowing, custom pose).
 */
public final class MobVisual extends NpcVisual {

    @Override
    public boolean build(ServerLevel level, NpcData npc, SkinData skin) {
        // Resolved from the raw id string; an empty result ends the build with a warning.
        Optional<EntityType<?>> type = EntityType.m_20632_(npc.entityType);
        if (type.isEmpty()) {
            IxbetorNPC.logger().warn("[ixbetorNPC] NPC '{}' references unknown entity type '{}'",
                    npc.id, npc.entityType);
            return false;
        }
        // Creating an entity may throw; treat that as a failed build.
        Entity entity;
        try {
            entity = type.get().m_20615_(level);
        } catch (Exception e) {
            IxbetorNPC.logger().error("[ixbetorNPC] Could not instantiate entity type '{}' for NPC '{}'",
                    npc.entityType, npc.id, e);
            return false;
        }
        if (entity == null) {
            IxbetorNPC.logger().warn("[ixbetorNPC] Entity type '{}' cannot be created (NPC '{}')",
                    npc.entityType, npc.id);
            return false;
        }
        entity.m_20234_(entityId());
        entity.m_20084_(npc.uuidValue());
        // source must be set before applyCommonState, which writes straight to it.
        this.source = entity;

        applyCommonState(npc);
        entity.m_20331_(npc.settings.invulnerable);
        // noAi only applies to Mob subclasses; other entity types keep only the common and
        // invulnerable settings.
        if (entity instanceof Mob mob) {
            mob.m_21557_(npc.settings.noAi);
            mob.m_21530_();
        }
        return true;
    }

    @Override public String teamMember() { return source != null ? source.m_20149_() : ""; }

    @Override
    public List<Packet<?>> spawnPackets() {
        // Head rotation comes last, after the add packet has introduced the entity id to the
        // client.
        return list(
                new ClientboundAddEntityPacket(source),
                metadataPacket(),
                headRotationPacket());
    }

    /**
     * True if this id resolves to a registered, non-player entity type.
     */
    public static boolean isSupported(String id) {
        // Null, blank or unparseable ids fail before any registry lookup; a registered id still
        // fails when it names EntityType.f_20532_.
        if (id == null || id.isBlank()) return false;
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        if (rl == null) return false;
        Optional<EntityType<?>> type = EntityType.m_20632_(id);
        return type.isPresent() && type.get() != EntityType.f_20532_;
    }
}
