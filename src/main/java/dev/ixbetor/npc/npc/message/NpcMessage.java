package dev.ixbetor.npc.npc.message;

import dev.ixbetor.npc.npc.animation.AnimationType;

/**
 * A scripted message an NPC can say: delivery mode, text, optional accompanying sound and
 * animation, presentation duration, and a cooldown.
 */
public final class NpcMessage {

    public MessageTrigger trigger = MessageTrigger.CLICK;
    public MessageMode mode = MessageMode.CHAT;

    public String text = "";

    /** How long bubble/action bar/title stays on screen, in milliseconds. */
    public int durationMs = 3000;

    /** Cooldown in seconds. */
    public int cooldownSeconds = 10;

    /** Optional sound id. */
    public String sound = "";
    public float soundVolume = 1.0f;
    public float soundPitch = 1.0f;

    /** Optional animation played when the message triggers. */
    public AnimationType animation = AnimationType.NONE;

    /**
     * Cooldown, sound, volume, pitch and animation keep their defaults here (10 s, empty sound,
     * 1.0, 1.0, NONE).
     */
    public static NpcMessage of(MessageTrigger trigger, MessageMode mode, String text, int durationMs) {
        NpcMessage message = new NpcMessage();
        message.trigger = trigger;
        message.mode = mode;
        message.text = text;
        message.durationMs = durationMs;
        return message;
    }

    /**
     * Copies every field one by one. A field added to the class must be added here too, or copies
     * reset it to its default.
     */
    public NpcMessage copy() {
        NpcMessage m = new NpcMessage();
        m.trigger = this.trigger;
        m.mode = this.mode;
        m.text = this.text;
        m.durationMs = this.durationMs;
        m.cooldownSeconds = this.cooldownSeconds;
        m.sound = this.sound;
        m.soundVolume = this.soundVolume;
        m.soundPitch = this.soundPitch;
        m.animation = this.animation;
        return m;
    }
}
