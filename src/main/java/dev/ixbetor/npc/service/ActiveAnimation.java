package dev.ixbetor.npc.service;

import dev.ixbetor.npc.npc.animation.AnimationDefinition;
import dev.ixbetor.npc.npc.animation.AnimationFrame;

/**
 * Tracks playback of one authored animation over its duration.
 *
 * <p>The clip is sampled anew every tick from its {@link AnimationDefinition} at the
 * current progress; looping clips wrap back to the start.</p>
 */
final class ActiveAnimation {

    private final AnimationDefinition definition;
    private final int durationTicks;
    private final boolean loop;
    /** Priority of the layer this animation plays on. */
    private final int priority;

    private int elapsed;
    private float lastProgress;

    ActiveAnimation(AnimationDefinition definition, int durationMs, boolean loop, int priority) {
        this.definition = definition;
        // At 50 ms per tick, rounded, with a minimum of 1: 1000 ms gives 20 ticks, and 20 ms gives
        // 1.
        this.durationTicks = Math.max(1, Math.round(durationMs / 50f));
        this.loop = loop;
        this.priority = priority;
    }

    AnimationDefinition definition() {
        return definition;
    }

    int priority() {
        return priority;
    }

    boolean finished() {
        // Looping animations never finish.
        return !loop && elapsed >= durationTicks;
    }

    float progress() {
        if (durationTicks <= 0) {
            return 1.0f;
        }
        float raw = (float) elapsed / durationTicks;
        // Looping wraps into [0,1): 25 of 20 ticks gives 0.25. Non-looping stops at 1.0.
        return loop ? raw - (float) Math.floor(raw) : Math.min(1.0f, raw);
    }

    /** Advances one tick and returns the pose to apply at the new progress. */
    AnimationFrame advance() {
        // Progress is saved before elapsed moves, so wrapped() can compare the old value with the
        // new one.
        lastProgress = progress();
        elapsed++;
        return definition.sample(progress());
    }

    /** Progress before the most recent {@link #advance()} — use with {@link #progress()} for wrap detection. */
    float previousProgress() {
        return lastProgress;
    }

    boolean wrapped() {
        // A wrap shows up as progress dropping. With 20 ticks, elapsed 19 gives 0.95, and elapsed
        // 20 gives 0.0.
        return loop && progress() < lastProgress;
    }
}
