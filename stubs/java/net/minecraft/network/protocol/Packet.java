// Stand-in for Minecraft 1.20.1 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraft.network.protocol;

import net.minecraft.network.FriendlyByteBuf;

/** A game packet. The stand-in host keeps packets as objects; only serverbound ones are written to bytes. */
public interface Packet<T> {

    /** write */
    default void m_5779_(FriendlyByteBuf buf) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " is not written to bytes by the stand-in");
    }
}
