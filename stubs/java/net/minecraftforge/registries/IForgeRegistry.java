// Stand-in for Forge 47 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraftforge.registries;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

/** Forge's view of a vanilla registry. */
public class IForgeRegistry<V> {

    private final Registry<V> registry;
    /** What an unknown key gets, as in Forge's defaulted registries (items: air). */
    private final ResourceLocation defaultKey;

    IForgeRegistry(Registry<V> registry, ResourceLocation defaultKey) {
        this.registry = registry;
        this.defaultKey = defaultKey;
    }

    public Set<ResourceLocation> getKeys() { return registry.m_6566_(); }

    public boolean containsKey(ResourceLocation key) { return key != null && registry.m_7804_(key); }

    /** The default key's value for a null or unknown key. */
    public V getValue(ResourceLocation key) {
        V value = key == null ? null : registry.m_7745_(key);
        return value != null ? value : registry.m_7745_(defaultKey);
    }
}
