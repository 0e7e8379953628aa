// Stand-in for Minecraft 1.20.1 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetPassengersPacket implements Packet<Object> {

    private final int vehicle;
    private final int[] passengers;

    public ClientboundSetPassengersPacket(FriendlyByteBuf buf) {
        this.vehicle = buf.m_130242_();
        this.passengers = buf.readVarIntArray();
    }
}
