package dev.ixbetor.npc.npc.pose;

import java.util.Locale;

/**
 * Fixed poses and how each is rendered:
 * <ul>
 *   <li>{@link Rendering#VANILLA_POSE} — a vanilla entity pose.</li>
 *   <li>{@link Rendering#VEHICLE} — sitting as a passenger.</li>
 *   <li>{@link Rendering#EMULATED} — emulated on top of a vanilla fallback pose.</li>
 *   <li>{@link Rendering#LIMB_ROTATIONS} — custom limb angles, not visible to viewers
 *       without ixbetorNPC.</li>
 * </ul>
 */
public enum NpcPose {
    /**
     * A null fallback marks a pose that needs none; vanillaFallback() then returns the pose
     * itself.
     */
    STANDING(Rendering.VANILLA_POSE, null),
    CROUCHING(Rendering.VANILLA_POSE, null),
    SLEEPING(Rendering.VANILLA_POSE, null),
    SWIMMING(Rendering.VANILLA_POSE, null),
    CRAWLING(Rendering.VANILLA_POSE, null),
    /**
     * A vehicle pose counts as vanilla-supported, and its fallback is SITTING itself.
     */
    SITTING(Rendering.VEHICLE, null),
    WAVING(Rendering.EMULATED, STANDING),
    POINTING(Rendering.EMULATED, STANDING),
    CROSSED_ARMS(Rendering.LIMB_ROTATIONS, STANDING),
    HANDS_ON_HIPS(Rendering.LIMB_ROTATIONS, STANDING),
    CUSTOM(Rendering.LIMB_ROTATIONS, STANDING);

    private final Rendering rendering;
    private final NpcPose vanillaFallback;

    NpcPose(Rendering rendering, NpcPose vanillaFallback) {
        this.rendering = rendering;
        this.vanillaFallback = vanillaFallback;
    }

    public Rendering rendering() {
        return rendering;
    }

    /** The pose to apply on a client without ixbetorNPC (itself when already vanilla). */
    public NpcPose vanillaFallback() {
        // Never returns null: SITTING gives SITTING, WAVING gives STANDING.
        return vanillaFallback == null ? this : vanillaFallback;
    }

    /** Whether viewers without ixbetorNPC see this pose too. */
    public boolean vanillaSupported() {
        // Only LIMB_ROTATIONS poses are hidden from viewers without ixbetorNPC. EMULATED and
        // VEHICLE poses count as supported.
        return rendering != Rendering.LIMB_ROTATIONS;
    }

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Matches ignoring case. Null or unknown ids give null.
     */
    public static NpcPose byId(String id) {
        if (id == null) {
            return null;
        }
        for (NpcPose pose : values()) {
            if (pose.id().equalsIgnoreCase(id)) {
                return pose;
            }
        }
        return null;
    }

    public enum Rendering {
        VANILLA_POSE, VEHICLE, EMULATED, LIMB_ROTATIONS
    }
}
