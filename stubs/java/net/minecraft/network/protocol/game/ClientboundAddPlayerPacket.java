// Stand-in for Minecraft 1.20.1 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.player.Player;

public class ClientboundAddPlayerPacket implements Packet<Object> {

    private final int entityId;
    private final UUID playerId;
    private final double x, y, z;
    private final float yRot, xRot;

    public ClientboundAddPlayerPacket(Player player) {
        this.entityId = player.getId();
        this.playerId = player.m_36316_().getId();
        this.x = player.m_20185_();
        this.y = player.m_20186_();
        this.z = player.m_20189_();
        this.yRot = player.m_146908_();
        this.xRot = player.m_146909_();
    }

    public int getEntityId() { return entityId; }
}
