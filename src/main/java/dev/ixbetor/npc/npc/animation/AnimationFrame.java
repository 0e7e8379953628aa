package dev.ixbetor.npc.npc.animation;

/**
 * The evaluated pose of a single point in time of an animation timeline.
 *
 * @param headYaw    head yaw in degrees
 * @param headPitch  head pitch in degrees
 * @param bodyYaw    body yaw in degrees
 * @param yOffset    vertical offset
 * @param crouch     whether the NPC should be posed as crouching
 */
public record AnimationFrame(float headYaw, float headPitch, float bodyYaw, float yOffset, boolean crouch) {

    public static final AnimationFrame NEUTRAL = new AnimationFrame(0.0f, 0.0f, 0.0f, 0.0f, false);

    /**
     * Linearly blends two frames at normalized factor {@code t} in {@code [0, 1]}.
     *
     * <p>The discrete {@code crouch} flag is taken from the side the blend leans towards.
     */
    public static AnimationFrame lerp(AnimationFrame a, AnimationFrame b, float t) {
        // t is not clamped here, so values outside [0, 1] extrapolate the angles and offset.
        return new AnimationFrame(
                a.headYaw + (b.headYaw - a.headYaw) * t,
                a.headPitch + (b.headPitch - a.headPitch) * t,
                a.bodyYaw + (b.bodyYaw - a.bodyYaw) * t,
                a.yOffset + (b.yOffset - a.yOffset) * t,
                t < 0.5f ? a.crouch : b.crouch
        );
    }
}
