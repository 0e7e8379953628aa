// Stand-in for Minecraft 1.20.1 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class ClientboundAddEntityPacket implements Packet<Object> {

    private final int id;
    private final UUID uuid;
    private final EntityType<?> type;
    private final double x, y, z;
    /**
     * Kept as exact floats; the real packet packs each angle into a byte, a 256th of a turn.
     */
    private final float yRot, xRot, yHeadRot;

    public ClientboundAddEntityPacket(Entity entity) {
        this.id = entity.getId();
        this.uuid = entity.m_20148_();
        this.type = entity.getType();
        this.x = entity.m_20185_();
        this.y = entity.m_20186_();
        this.z = entity.m_20189_();
        this.yRot = entity.m_146908_();
        this.xRot = entity.m_146909_();
        this.yHeadRot = entity.m_6080_();
    }

    public int getId() { return id; }

    public EntityType<?> getType() { return type; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }
}
