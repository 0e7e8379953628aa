package dev.ixbetor.npc.npc;

import java.util.Locale;

/** What an NPC is rendered as. */
public enum NpcType {
    /** A virtual player wearing a skin. */
    PLAYER,
    /** A vanilla entity, named by the NPC's {@code entityType}. */
    MOB;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }
}
