/*
 * Holds per-NPC switches, a glow colour and a skin-layer mask, and can copy them. The seven
 * boolean flags listed by flagNames can also be set by name through setFlag.
 */
package dev.ixbetor.npc.npc;

import java.util.Locale;

/** Per-NPC flags. Defaults make a decorative, indestructible figure. */
public final class NpcSettings {
    public boolean invulnerable = true;
    public boolean noAi = true;
    public boolean gravity = false;
    public boolean collidable = false;
    public boolean silent = true;
    public boolean glowing = false;
    public String glowColor = "";
    public int skinLayers = 127; // bitmask of visible overlay layers (127 = all)
    public boolean enabled = true;

    public NpcSettings copy() {
        NpcSettings s = new NpcSettings();
        s.invulnerable = invulnerable;
        s.noAi = noAi;
        s.gravity = gravity;
        s.collidable = collidable;
        s.silent = silent;
        s.glowing = glowing;
        s.glowColor = glowColor;
        s.skinLayers = skinLayers;
        s.enabled = enabled;
        return s;
    }

    /** Apply a flag by name (case-insensitive). Returns false for unknown names. */
    public boolean setFlag(String key, boolean value) {
        // A null key becomes "" and falls through to default; lower-casing lets "NoAI" match noai.
        switch (key == null ? "" : key.toLowerCase(Locale.ROOT)) {
            case "invulnerable" -> this.invulnerable = value;
            case "noai" -> this.noAi = value;
            case "gravity" -> this.gravity = value;
            case "collidable" -> this.collidable = value;
            case "silent" -> this.silent = value;
            case "glowing" -> this.glowing = value;
            case "enabled" -> this.enabled = value;
            // glowColor and skinLayers have no case here, so their names also return false.
            default -> {
                return false;
            }
        }
        return true;
    }

    /**
     * Lists exactly the seven lower-case keys that setFlag accepts; a new array is built on each
     * call.
     */
    public static String[] flagNames() {
        return new String[]{"invulnerable", "noai", "gravity", "collidable", "silent", "glowing", "enabled"};
    }
}
