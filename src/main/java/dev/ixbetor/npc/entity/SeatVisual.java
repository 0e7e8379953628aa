package dev.ixbetor.npc.entity;

import dev.ixbetor.npc.npc.NpcData;
import dev.ixbetor.npc.skin.SkinData;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;

/**
 * A virtual invisible marker {@link ArmorStand} used as the seat for a seated
 * NPC. The NPC is put on it via a virtual
 * {@link ClientboundSetPassengersPacket}.
 */
public final class SeatVisual extends NpcVisual {

    /**
     * Vertical offset of the seat, in blocks.
     */
    public static final double SEAT_OFFSET = -0.18;

    @Override
    public boolean build(ServerLevel level, NpcData npc, SkinData skin) {
        // A null from entity creation fails the build.
        ArmorStand stand = EntityType.f_20529_.m_20615_(level);
        if (stand == null) return false;
        stand.m_20234_(entityId());
        stand.m_20084_(UUID.randomUUID());
        this.source = stand;

        // The stand is configured by loading these flags, not by calls on the entity.
        CompoundTag compound = new CompoundTag();
        compound.m_128379_("Invisible", true);
        compound.m_128379_("Marker", true);
        compound.m_128379_("NoBasePlate", true);
        compound.m_128379_("NoGravity", true);
        compound.m_128379_("Silent", true);
        compound.m_128379_("Invulnerable", true);
        stand.m_20258_(compound);
        // The id is set again after the load so packets still address the virtual id.
        stand.m_20234_(entityId());
        return true;
    }

    @Override public String teamMember() { return source != null ? source.m_20149_() : ""; }

    @Override
    public List<Packet<?>> spawnPackets() {
        return list(
                new ClientboundAddEntityPacket(source),
                metadataPacket());
    }

    /** Seats {@code passengerId} (the riding NPC's virtual entity id) on this seat. */
    public Packet<?> passengersPacket(int passengerId) {
        // The layout is the vehicle id followed by the passenger id array; the array is the full
        // passenger set, so only passengerId is seated.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130130_(entityId());
        buf.m_130089_(new int[] { passengerId });
        return new ClientboundSetPassengersPacket(buf);
    }
}
