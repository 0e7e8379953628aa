// Stand-in for Minecraft 1.20.1 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;

/** A client's click on an entity: interact (right click), interact at a point, or attack (left click). */
public class ServerboundInteractPacket implements Packet<Object> {

    private final int entityId;
    private final int action;
    private final InteractionHand hand;
    private final Vec3 location;
    private final boolean usingSecondaryAction;

    private ServerboundInteractPacket(int entityId, int action, InteractionHand hand, Vec3 location, boolean sneaking) {
        this.entityId = entityId;
        this.action = action;
        this.hand = hand;
        this.location = location;
        this.usingSecondaryAction = sneaking;
    }

    public static ServerboundInteractPacket createInteractionPacket(int entityId, boolean sneaking, InteractionHand hand) {
        return new ServerboundInteractPacket(entityId, 0, hand, null, sneaking);
    }

    public static ServerboundInteractPacket createInteractionPacket(int entityId, boolean sneaking, InteractionHand hand,
                                                                    Vec3 location) {
        return new ServerboundInteractPacket(entityId, 2, hand, location, sneaking);
    }

    public static ServerboundInteractPacket createAttackPacket(int entityId, boolean sneaking) {
        return new ServerboundInteractPacket(entityId, 1, null, null, sneaking);
    }

    /** write: entity id, action, then the action's fields, then the sneaking flag. */
    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        buf.m_130130_(entityId);
        buf.m_130130_(action);
        if (action == 2) {
            buf.writeFloat((float) location.f_82479_).writeFloat((float) location.f_82480_).writeFloat((float) location.f_82481_);
        }
        if (action != 1) buf.m_130130_(hand.ordinal());
        buf.writeBoolean(usingSecondaryAction);
    }

    /** dispatch */
    public void m_179617_(Handler handler) {
        switch (action) {
            case 0 -> handler.m_142299_(hand);
            case 1 -> handler.m_141994_();
            default -> handler.m_142143_(hand, location);
        }
    }

    public interface Handler {
        /** onInteraction */
        void m_142299_(InteractionHand hand);

        /** onInteraction at a point */
        void m_142143_(InteractionHand hand, Vec3 location);

        /** onAttack */
        void m_141994_();
    }
}
