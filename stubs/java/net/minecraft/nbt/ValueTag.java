// Stand-in for Minecraft 1.20.1 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraft.nbt;

/** A byte, int, float or string tag. */
record ValueTag(Object value) implements Tag {
    @Override public String toString() { return String.valueOf(value); }
}
