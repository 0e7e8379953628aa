package dev.ixbetor.npc.npc.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A named, reusable animation timeline.
 *
 * <p>An animation is defined once as a list of {@link Keyframe}s over the normalized time
 * range {@code [0, 1]} (never in seconds or ticks), together with a default duration in
 * milliseconds, an easing curve, a default looping flag and a priority.
 *
 * <p>Sampling between keyframes is done in normalized space with the definition's
 * {@link Easing}.
 */
public final class AnimationDefinition {

    private final AnimationType type;
    private final List<Keyframe> keyframes;
    private final int defaultDurationMs;
    private final boolean loopByDefault;
    private final Easing easing;
    private final int priority;

    public AnimationDefinition(AnimationType type, int defaultDurationMs, boolean loopByDefault, Easing easing, int priority, List<Keyframe> keyframes) {
        this.type = type;
        this.defaultDurationMs = defaultDurationMs;
        this.loopByDefault = loopByDefault;
        this.easing = easing;
        this.priority = priority;
        // Sorts a copy by time so sample can scan forward. The caller's list is left as is and the
        // stored list cannot be modified. List.sort is stable, so keyframes with equal times keep
        // their input order.
        List<Keyframe> sorted = new ArrayList<>(keyframes);
        sorted.sort((a, b) -> Float.compare(a.time(), b.time()));
        this.keyframes = Collections.unmodifiableList(sorted);
    }

    public AnimationType type() {
        return type;
    }

    public List<Keyframe> keyframes() {
        return keyframes;
    }

    public int defaultDurationMs() {
        return defaultDurationMs;
    }

    public boolean loopByDefault() {
        return loopByDefault;
    }

    public Easing easing() {
        return easing;
    }

    public int priority() {
        return priority;
    }

    /**
     * Samples the pose at normalized time {@code t}, clamped to {@code [0, 1]}.
     *
     * <p>Holds the first keyframe's frame before the first keyframe and the last one after
     * the last keyframe, interpolating with the definition easing between them. With no
     * keyframes it returns the neutral frame.
     */
    public AnimationFrame sample(float t) {
        if (keyframes.isEmpty()) return AnimationFrame.NEUTRAL;
        float clamped = Math.max(0.0f, Math.min(1.0f, t));

        Keyframe previous = keyframes.get(0);
        if (clamped <= previous.time()) {
            return previous.frame();
        }
        for (int i = 1; i < keyframes.size(); i++) {
            Keyframe next = keyframes.get(i);
            if (clamped <= next.time()) {
                // For example, keys at 0.25 and 0.5 with t = 0.375 give local 0.5 before easing.
                float span = next.time() - previous.time();
                // Two keyframes at the same time give a zero span. Forcing local to 1 jumps
                // straight to the later pose instead of dividing by zero.
                float local = span <= 0.00001f ? 1.0f : (clamped - previous.time()) / span;
                return AnimationFrame.lerp(previous.frame(), next.frame(), easing.apply(local));
            }
            previous = next;
        }
        // Reached only when the last keyframe sits before 1 and t is past it, so that pose is
        // held.
        return keyframes.get(keyframes.size() - 1).frame();
    }

    /**
     * Indices of keyframes whose time falls within {@code (from, to]}, or {@code [0, to]} when
     * {@code from} is 0.
     */
    public List<Integer> keyframesCrossed(float from, float to) {
        // The lower bound is exclusive, so calls over (a, b] and then (b, c] report each keyframe
        // once. A from of 0 starts a pass, so a keyframe at exactly 0 is reported then.
        List<Integer> crossed = new ArrayList<>();
        for (int i = 0; i < keyframes.size(); i++) {
            float time = keyframes.get(i).time();
            if ((time > from || from == 0.0f) && time <= to) {
                crossed.add(i);
            }
        }
        return crossed;
    }
}
