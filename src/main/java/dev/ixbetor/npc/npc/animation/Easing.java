package dev.ixbetor.npc.npc.animation;

/**
 * Easing curves applied between two keyframes.
 *
 * <p>Each maps normalized time {@code [0, 1]} onto {@code [0, 1]}, with 0 giving 0 and 1 giving 1,
 * so a segment always starts on its first pose and ends on its second.
 */
public enum Easing {
    /** Constant speed. */
    LINEAR,
    /** Half a cosine wave: slow at both ends, suited to looping sways. */
    SINE,
    /** Smoothstep: eases in and out, a little sharper in the middle than SINE. */
    EASE_IN_OUT,
    /** Quadratic: starts fast and settles into the end pose. */
    EASE_OUT;

    /**
     * Input outside {@code [0, 1]} is clamped first, e.g. 1.2 gives the same as 1.
     */
    public float apply(float t) {
        float x = Math.max(0.0f, Math.min(1.0f, t));
        return switch (this) {
            case LINEAR -> x;
            case SINE -> (float) (0.5D - 0.5D * Math.cos(Math.PI * x));
            case EASE_IN_OUT -> x * x * (3.0f - 2.0f * x);
            case EASE_OUT -> 1.0f - (1.0f - x) * (1.0f - x);
        };
    }
}
