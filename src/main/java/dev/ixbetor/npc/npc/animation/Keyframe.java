package dev.ixbetor.npc.npc.animation;

/**
 * A single point on an animation timeline.
 *
 * @param time        normalized time in {@code [0, 1]} where this keyframe sits
 * @param frame       the pose applied at this time
 * @param swingMain   fire a main-hand swing when this keyframe is crossed
 * @param swingOff    fire an off-hand swing when this keyframe is crossed
 */
public record Keyframe(float time, AnimationFrame frame, boolean swingMain, boolean swingOff) {

    /**
     * Shorthand for a standing pose with no vertical offset and no swings.
     */
    public static Keyframe of(float time, float headYaw, float headPitch, float bodyYaw) {
        return new Keyframe(time, new AnimationFrame(headYaw, headPitch, bodyYaw, 0.0f, false), false, false);
    }

    /**
     * Sets offset and crouch, but swings are still off. Use withMainSwing or withOffSwing to add
     * them.
     */
    public static Keyframe of(float time, float headYaw, float headPitch, float bodyYaw, float yOffset, boolean crouch) {
        return new Keyframe(time, new AnimationFrame(headYaw, headPitch, bodyYaw, yOffset, crouch), false, false);
    }

    /**
     * Returns a new keyframe, and the record itself stays unchanged, so shared instances are not
     * affected.
     */
    public Keyframe withMainSwing() {
        return new Keyframe(time, frame, true, swingOff);
    }

    public Keyframe withOffSwing() {
        return new Keyframe(time, frame, swingMain, true);
    }
}
