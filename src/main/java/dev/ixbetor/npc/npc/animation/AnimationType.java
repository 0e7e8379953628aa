package dev.ixbetor.npc.npc.animation;

import java.util.Locale;

/**
 * The built-in semantic animations available to NPCs.
 *
 * <p>Each type maps to an {@link AnimationDefinition} in {@link AnimationRegistry} that
 * describes its keyframe timeline.
 */
public enum AnimationType {
    NONE(false),
    IDLE(true),
    LOOK_AT_PLAYER(true),
    BREATHING(true),
    WAVE(false),
    NOD(false),
    SHAKE_HEAD(false),
    POINT(false),
    BOW(false),
    CLAP(false),
    ATTACK(false),
    SALUTE(false);

    private final boolean idleCapable;

    /**
     * Only IDLE, LOOK_AT_PLAYER and BREATHING are idle-capable, matching the definitions
     * registered with looping on.
     */
    AnimationType(boolean idleCapable) {
        this.idleCapable = idleCapable;
    }

    /**
     * Whether this animation is allowed as an automatic idle behavior.
     */
    public boolean idleCapable() {
        return idleCapable;
    }

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Lookup ignores case. Null or unknown ids yield null, not NONE.
     */
    public static AnimationType byId(String id) {
        if (id == null) return null;
        for (AnimationType type : values()) {
            if (type.id().equalsIgnoreCase(id)) {
                return type;
            }
        }
        return null;
    }
}
