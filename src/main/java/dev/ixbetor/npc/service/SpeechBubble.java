package dev.ixbetor.npc.service;

import dev.ixbetor.npc.entity.HologramVisual;

/** One speech-bubble visual currently managed for an NPC. */
final class SpeechBubble {
    final HologramVisual visual;
    final int totalTicks;
    int remainingTicks;

    SpeechBubble(HologramVisual visual, int totalTicks) {
        this.visual = visual;
        // Clamped to at least one tick, so the bubble lives one tick and opacity() never divides
        // by zero.
        this.totalTicks = Math.max(1, totalTicks);
        this.remainingTicks = this.totalTicks;
    }

    /** Fade ramp in the final 10 ticks of the bubble's life. */
    int opacity() {
        // Fade spans the last 10 ticks, or the whole life if shorter. Example: total 40 with 5
        // left gives 127; total 4 with 2 left also gives 127.
        int fade = Math.min(10, totalTicks);
        if (remainingTicks >= fade) {
            return 255;
        }
        return Math.max(0, (int) (255f * remainingTicks / fade));
    }

    boolean fading() {
        return remainingTicks < Math.min(10, totalTicks);
    }

    boolean expired() {
        return remainingTicks <= 0;
    }
}
