// Stand-in for Minecraft 1.20.1 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.SynchedEntityData;

public class ClientboundSetEntityDataPacket implements Packet<Object> {

    private final int id;
    private final List<SynchedEntityData.DataValue<?>> packedItems;

    public ClientboundSetEntityDataPacket(int id, List<SynchedEntityData.DataValue<?>> packedItems) {
        this.id = id;
        this.packedItems = packedItems;
    }

    public int id() { return id; }

    public List<SynchedEntityData.DataValue<?>> packedItems() { return packedItems; }
}
