package dev.ixbetor.npc.entity;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import dev.ixbetor.npc.npc.NpcData;
import dev.ixbetor.npc.skin.SkinData;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundAddPlayerPacket;
import net.minecraft.server.level.ServerLevel;

/**
 * Builds a virtual player NPC reusing vanilla player visual plumbing through a
 * server-only {@link NpcPlayerEntity}.
 */
public final class PlayerVisual extends NpcVisual {

    private GameProfile profile;
    public GameProfile profile() { return profile; }

    @Override
    public boolean build(ServerLevel level, NpcData npc, SkinData skin) {
        // A new profile is made on every build, so profile() is null until the first build.
        this.profile = new GameProfile(npc.uuidValue(), profileName(npc));
        // The textures property is added only when a texture exists; an empty signature is stored
        // as null.
        if (skin != null && skin.hasTexture()) {
            profile.getProperties().put("textures",
                    new Property("textures", skin.value, emptyToNull(skin.signature)));
        }

        NpcPlayerEntity player = new NpcPlayerEntity(level, profile);
        player.m_20234_(entityId());

        // source must be assigned before applyCommonState, which works on it.
        source = player;
        applyCommonState(npc);
        player.setSkinLayers(npc.settings.skinLayers);
        return true;
    }

    @Override public String teamMember() { return profile != null ? profile.getName() : ""; }

    @Override
    public List<Packet<?>> spawnPackets() {
        // The info add must come before the add-player packet, so the client knows the profile
        // when the entity spawns.
        return list(
                PlayerInfoPackets.add(profile),
                new ClientboundAddPlayerPacket((NpcPlayerEntity) source),
                metadataPacket(),
                headRotationPacket());
    }

    /**
     * Derives a profile name of at most 16 chars from the NPC id. A long id
     * is cut and suffixed with a hash of the NPC UUID instead of clipped to a
     * possibly shared prefix.
     */
    public static String profileName(NpcData npc) {
        // Each character outside A-Z, a-z, 0-9 and _ becomes "_", e.g. "shop keeper!" becomes
        // "shop_keeper_".
        String base = npc.id.replaceAll("[^A-Za-z0-9_]", "_");
        if (base.isEmpty()) base = "npc";
        if (base.length() <= 16) return base;

        // A hashCode of up to 8 hex digits is cut to 6; a 21-character base then keeps 9
        // characters, plus "_", plus 6 digits, giving 16.
        String hash = Integer.toHexString(npc.uuid.hashCode()).toLowerCase(Locale.ROOT);
        if (hash.length() > 6) hash = hash.substring(0, 6);
        return base.substring(0, 16 - hash.length() - 1) + "_" + hash;
    }

    private static String emptyToNull(String value) {
        return (value == null || value.isEmpty()) ? null : value;
    }
}
