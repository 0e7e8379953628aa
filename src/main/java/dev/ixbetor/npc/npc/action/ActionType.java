/*
 * Names the kinds of NPC action, each with a lowercase id that byId resolves back
 * case-insensitively.
 */
package dev.ixbetor.npc.npc.action;

import java.util.Locale;

public enum ActionType {
    MESSAGE,
    DIALOG,
    COMMAND,
    PLAYER_COMMAND,
    TELEPORT,
    GIVE_ITEM,
    SOUND,
    ANIMATION;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static ActionType byId(String id) {
        if (id == null) return null;
        for (ActionType type : values()) {
            if (type.id().equalsIgnoreCase(id)) {
                return type;
            }
        }
        // Unknown ids give null, like a null id.
        return null;
    }
}
