package dev.ixbetor.npc.npc.animation;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Static, reusable definitions for every {@link AnimationType}.
 *
 * <p>All timelines are expressed over normalized progress {@code [0, 1]}. Looped definitions
 * begin and end on the same pose so the wrap has no visible discontinuity.
 */
public final class AnimationRegistry {

    /**
     * Filled once by the static block below and only read afterwards. Looping definitions start
     * and end on the same pose. NONE and LOOK_AT_PLAYER have a single keyframe, so they sample to
     * that pose at any t. Gesture priorities (10 to 15) sit above the looped ones (0 to 2).
     * Durations are milliseconds: IDLE at 6000 ms reaches its 0.25 glance after 1500 ms.
     */
    private static final Map<AnimationType, AnimationDefinition> DEFINITIONS = new EnumMap<>(AnimationType.class);

    static {
        // NONE: deliberately still.
        register(new AnimationDefinition(AnimationType.NONE, 0, false, Easing.LINEAR, 0,
                List.of(Keyframe.of(0f, 0f, 0f, 0f))));

        // IDLE: calm looped glance to one side -> center -> other side -> center.
        register(new AnimationDefinition(AnimationType.IDLE, 6000, true, Easing.SINE, 1, List.of(
                Keyframe.of(0.00f, 0f, 0f, 0f),
                Keyframe.of(0.25f, 14f, 3f, 0f),
                Keyframe.of(0.50f, 0f, 0f, 0f),
                Keyframe.of(0.75f, -14f, -2f, 0f),
                Keyframe.of(1.00f, 0f, 0f, 0f)
        )));

        // BREATHING: subtle rise/fall with a slight head pitch, perpetually looping.
        register(new AnimationDefinition(AnimationType.BREATHING, 4000, true, Easing.SINE, 1, List.of(
                Keyframe.of(0.00f, 0f, 0f, 0f, 0.00f, false),
                Keyframe.of(0.50f, 0f, 2f, 0f, 0.02f, false),
                Keyframe.of(1.00f, 0f, 0f, 0f, 0.00f, false)
        )));

        // LOOK_AT_PLAYER: the timeline is only a neutral baseline.
        register(new AnimationDefinition(AnimationType.LOOK_AT_PLAYER, 1000, true, Easing.LINEAR, 2, List.of(
                Keyframe.of(0f, 0f, 0f, 0f)
        )));

        // WAVE: head sway with repeated main-hand swings.
        register(new AnimationDefinition(AnimationType.WAVE, 2000, false, Easing.SINE, 10, List.of(
                new Keyframe(0.00f, new AnimationFrame(0f, 0f, 0f, 0f, false), false, false),
                new Keyframe(0.15f, new AnimationFrame(8f, -8f, 0f, 0f, false), true, false),
                new Keyframe(0.35f, new AnimationFrame(-8f, -8f, 0f, 0f, false), true, false),
                new Keyframe(0.55f, new AnimationFrame(8f, -8f, 0f, 0f, false), true, false),
                new Keyframe(0.75f, new AnimationFrame(-8f, -8f, 0f, 0f, false), true, false),
                new Keyframe(1.00f, new AnimationFrame(0f, 0f, 0f, 0f, false), false, false)
        )));

        // NOD: confirming head dips and come back up.
        register(new AnimationDefinition(AnimationType.NOD, 1200, false, Easing.EASE_IN_OUT, 10, List.of(
                Keyframe.of(0.00f, 0f, 0f, 0f),
                Keyframe.of(0.25f, 0f, 25f, 0f),
                Keyframe.of(0.50f, 0f, -8f, 0f),
                Keyframe.of(0.75f, 0f, 22f, 0f),
                Keyframe.of(1.00f, 0f, 0f, 0f)
        )));

        // SHAKE_HEAD: denial head wiggle.
        register(new AnimationDefinition(AnimationType.SHAKE_HEAD, 1200, false, Easing.EASE_IN_OUT, 10, List.of(
                Keyframe.of(0.00f, 0f, 0f, 0f),
                Keyframe.of(0.20f, 32f, 0f, 0f),
                Keyframe.of(0.45f, -32f, 0f, 0f),
                Keyframe.of(0.70f, 26f, 0f, 0f),
                Keyframe.of(1.00f, 0f, 0f, 0f)
        )));

        // POINT: held head pitch with a single main-hand swing.
        register(new AnimationDefinition(AnimationType.POINT, 1500, false, Easing.EASE_OUT, 10, List.of(
                new Keyframe(0.00f, new AnimationFrame(0f, 0f, 0f, 0f, false), false, false),
                new Keyframe(0.20f, new AnimationFrame(0f, -12f, 0f, 0f, false), true, false),
                new Keyframe(0.80f, new AnimationFrame(0f, -12f, 0f, 0f, false), false, false),
                new Keyframe(1.00f, new AnimationFrame(0f, 0f, 0f, 0f, false), false, false)
        )));

        // BOW: formal crouched bow.
        register(new AnimationDefinition(AnimationType.BOW, 1800, false, Easing.EASE_IN_OUT, 12, List.of(
                Keyframe.of(0.00f, 0f, 0f, 0f, 0f, false),
                Keyframe.of(0.30f, 0f, 55f, 0f, 0f, true),
                Keyframe.of(0.70f, 0f, 55f, 0f, 0f, true),
                Keyframe.of(1.00f, 0f, 0f, 0f, 0f, false)
        )));

        // CLAP: both arms swing together, repeatedly.
        register(new AnimationDefinition(AnimationType.CLAP, 2000, false, Easing.LINEAR, 10, List.of(
                new Keyframe(0.00f, new AnimationFrame(0f, 0f, 0f, 0f, false), false, false),
                new Keyframe(0.15f, new AnimationFrame(0f, -5f, 0f, 0f, false), true, true),
                new Keyframe(0.40f, new AnimationFrame(0f, -5f, 0f, 0f, false), true, true),
                new Keyframe(0.65f, new AnimationFrame(0f, -5f, 0f, 0f, false), true, true),
                new Keyframe(0.90f, new AnimationFrame(0f, -5f, 0f, 0f, false), true, true),
                new Keyframe(1.00f, new AnimationFrame(0f, 0f, 0f, 0f, false), false, false)
        )));

        // ATTACK: two main-hand swings with a head dip in between.
        register(new AnimationDefinition(AnimationType.ATTACK, 800, false, Easing.EASE_OUT, 15, List.of(
                new Keyframe(0.00f, new AnimationFrame(0f, 0f, 0f, 0f, false), true, false),
                new Keyframe(0.40f, new AnimationFrame(0f, 12f, 0f, 0f, false), false, false),
                new Keyframe(0.70f, new AnimationFrame(0f, 0f, 0f, 0f, false), true, false),
                new Keyframe(1.00f, new AnimationFrame(0f, 0f, 0f, 0f, false), false, false)
        )));

        // SALUTE: a main-hand swing with a held head pitch.
        register(new AnimationDefinition(AnimationType.SALUTE, 1600, false, Easing.EASE_IN_OUT, 10, List.of(
                new Keyframe(0.00f, new AnimationFrame(0f, 0f, 0f, 0f, false), false, false),
                new Keyframe(0.20f, new AnimationFrame(0f, -18f, 0f, 0f, false), true, false),
                new Keyframe(0.75f, new AnimationFrame(0f, -18f, 0f, 0f, false), false, false),
                new Keyframe(1.00f, new AnimationFrame(0f, 0f, 0f, 0f, false), false, false)
        )));
    }

    private AnimationRegistry() {
    }

    private static void register(AnimationDefinition definition) {
        // Registering the same type again replaces the earlier definition.
        DEFINITIONS.put(definition.type(), definition);
    }

    /**
     * Returns the definition for {@code type}, falling back to {@link AnimationType#NONE}.
     */
    public static AnimationDefinition get(AnimationType type) {
        AnimationDefinition definition = DEFINITIONS.get(type);
        // Every type is registered above, so the fallback applies to a null type. EnumMap.get
        // returns null for a null key.
        return definition != null ? definition : DEFINITIONS.get(AnimationType.NONE);
    }
}
