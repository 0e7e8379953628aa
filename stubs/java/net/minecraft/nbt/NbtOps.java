// Stand-in for Minecraft 1.20.1 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

import java.util.List;
import java.util.Map;

public final class NbtOps implements DynamicOps<Tag> {
    /** INSTANCE */
    public static final NbtOps f_128958_ = new NbtOps();

    private NbtOps() {}

    @Override public Tag createFloat(float value) { return new ValueTag(value); }

    @Override public Tag createList(List<Tag> values) { return new ListTag(List.copyOf(values)); }

    @Override
    public Tag createMap(Map<String, Tag> values) {
        CompoundTag tag = new CompoundTag();
        values.forEach(tag::m_128365_);
        return tag;
    }
}
