// Stand-in for Minecraft 1.20.1 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraft.nbt;

import java.util.List;

public record ListTag(List<Tag> values) implements Tag {

    public float getFloat(int index) {
        return index < values.size() && values.get(index) instanceof ValueTag v && v.value() instanceof Float f ? f : 0f;
    }

    @Override public String toString() { return values.toString(); }
}
