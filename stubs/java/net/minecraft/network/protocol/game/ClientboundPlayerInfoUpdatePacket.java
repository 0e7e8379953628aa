// Stand-in for Minecraft 1.20.1 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraft.network.protocol.game;

import com.mojang.authlib.properties.PropertyMap;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

public class ClientboundPlayerInfoUpdatePacket implements Packet<Object> {

    private final EnumSet<Action> actions;
    private final List<Entry> entries = new ArrayList<>();

    /** Reads what was written: the action set, the entry count, then each entry's fields in action order. */
    public ClientboundPlayerInfoUpdatePacket(FriendlyByteBuf buf) {
        this.actions = buf.readEnumSet(Action.class);
        for (int i = buf.m_130242_(); i > 0; i--) {
            UUID profileId = buf.readUUID();
            String name = null;
            PropertyMap properties = null;
            boolean listed = false;
            for (Action action : actions) {
                switch (action) {
                    case ADD_PLAYER -> {
                        name = buf.readUtf();
                        properties = buf.readGameProfileProperties();
                    }
                    case UPDATE_LISTED -> listed = buf.readBoolean();
                    default -> throw new UnsupportedOperationException("The stand-in does not read " + action);
                }
            }
            entries.add(new Entry(profileId, name, properties, listed));
        }
    }

    public EnumSet<Action> actions() { return actions; }

    public List<Entry> entries() { return entries; }

    public enum Action { ADD_PLAYER, INITIALIZE_CHAT, UPDATE_GAME_MODE, UPDATE_LISTED, UPDATE_LATENCY, UPDATE_DISPLAY_NAME }

    public record Entry(UUID profileId, String name, PropertyMap properties, boolean listed) {
    }
}
