package dev.ixbetor.npc.npc.message;

import java.util.Locale;

/** How a message is delivered to the player.  */
public enum MessageMode {
    /** Plain chat line. */
    CHAT,
    /** Speech bubble at the NPC. */
    BUBBLE,
    /** Action bar text. */
    ACTIONBAR,
    /** Title / subtitle. */
    TITLE;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Lookup ignores case. Null or unknown ids return null instead of throwing.
     */
    public static MessageMode byId(String id) {
        if (id == null) return null;
        for (MessageMode mode : values()) {
            if (mode.id().equalsIgnoreCase(id)) return mode;
        }
        return null;
    }
}
