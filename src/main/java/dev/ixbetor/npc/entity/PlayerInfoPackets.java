package dev.ixbetor.npc.entity;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;

/**
 * Builds the player info packets needed for a virtual player NPC's profile
 * (name and skin properties) to be known to the vanilla client.
 *
 * The add packet is written directly into a buffer and decoded through the
 * packet's buffer constructor.
 */
public final class PlayerInfoPackets {

    private PlayerInfoPackets() { }

    /** add_player + update_listed: registers the profile, not listed in the tab list. */
    public static Packet<?> add(GameProfile profile) {
        // Bytes must follow the packet's read order: the action set, the entry count, then each
        // entry's fields in the order of the actions.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        EnumSet<ClientboundPlayerInfoUpdatePacket.Action> actions = EnumSet.of(
                ClientboundPlayerInfoUpdatePacket.Action.ADD_PLAYER,
                ClientboundPlayerInfoUpdatePacket.Action.UPDATE_LISTED);
        buf.m_245616_(actions, ClientboundPlayerInfoUpdatePacket.Action.class);
        // Exactly one entry follows.
        buf.m_130130_(1);
        // ADD_PLAYER entry body.
        buf.m_130077_(profile.getId());
        // A 16-character cap on the name, the same limit profileName() produces.
        buf.m_130072_(profile.getName(), 16);
        buf.m_246636_(profile.getProperties());      // writeGameProfileProperties
        // Field for UPDATE_LISTED; false keeps the profile out of the tab list.
        buf.writeBoolean(false);                     // listed
        return new ClientboundPlayerInfoUpdatePacket(buf);
    }

    public static Packet<?> remove(UUID profileId) {
        return new ClientboundPlayerInfoRemovePacket(List.of(profileId));
    }

    public static Packet<?> remove(List<UUID> profileIds) {
        // List.copyOf throws on a null list or a null element.
        return new ClientboundPlayerInfoRemovePacket(List.copyOf(profileIds));
    }
}
