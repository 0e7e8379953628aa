package dev.ixbetor.npc.npc.message;

import java.util.Locale;

/** What triggers an NPC to say something.  */
public enum MessageTrigger {
    /** A player comes near the NPC. */
    PROXIMITY,
    /** A player interacts with the NPC. */
    CLICK,
    /** A player attacks the NPC. */
    ATTACK,
    /** A player's first visit to the NPC. */
    FIRST_VISIT,
    /** A player walks away from the NPC. */
    LEAVE,
    /** Only fired explicitly. */
    MANUAL;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Lookup ignores case, so "First_Visit" finds FIRST_VISIT. Null or unknown ids return null.
     */
    public static MessageTrigger byId(String id) {
        if (id == null) return null;
        for (MessageTrigger trigger : values()) {
            if (trigger.id().equalsIgnoreCase(id)) return trigger;
        }
        return null;
    }
}
