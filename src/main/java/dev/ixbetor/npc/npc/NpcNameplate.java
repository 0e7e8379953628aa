/*
 * Plain holder for the nameplate display settings, with defaults and a field-by-field copy.
 */
package dev.ixbetor.npc.npc;

/** The floating name above the head. */
public final class NpcNameplate {
    public boolean visible = true;
    public double height = 2.15D;
    public float scale = 1.0F;
    public float viewRange = 1.0F;
    public int backgroundColor = 0x40000000;
    public boolean textShadow = false;
    public boolean seeThrough = false;
    public String text = "";

    /**
     * Every field is a primitive or an immutable String, so the copy shares nothing mutable with
     * the source.
     */
    public NpcNameplate copy() {
        NpcNameplate n = new NpcNameplate();
        n.visible = visible;
        n.height = height;
        n.scale = scale;
        n.viewRange = viewRange;
        n.backgroundColor = backgroundColor;
        n.textShadow = textShadow;
        n.seeThrough = seeThrough;
        n.text = text;
        return n;
    }
}
