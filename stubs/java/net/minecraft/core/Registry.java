// Stand-in for Minecraft 1.20.1 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraft.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Registered values by id, in registration order. */
public class Registry<T> {

    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> values = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public <V extends T> V register(String id, V value) {
        values.put(new ResourceLocation(id), value);
        return value;
    }

    /** getHolder */
    public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> id) {
        T value = values.get(id.m_135782_());
        return value == null ? Optional.empty() : Optional.of(new Holder.Reference<>(id, value));
    }

    /** containsKey */
    public boolean m_7804_(ResourceLocation id) { return values.containsKey(id); }

    /** get: null when unknown. */
    public T m_7745_(ResourceLocation id) { return values.get(id); }

    /** keySet */
    public Set<ResourceLocation> m_6566_() { return Collections.unmodifiableSet(values.keySet()); }

    public ResourceLocation getKey(T value) {
        for (Map.Entry<ResourceLocation, T> entry : values.entrySet()) if (entry.getValue() == value) return entry.getKey();
        return null;
    }
}
