// Stand-in for Forge 47 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraftforge.registries;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

/** Forge's view of a vanilla registry. */
public class IForgeRegistry<V> {

    private final Registry<V> registry;

    IForgeRegistry(Registry<V> registry) {
        this.registry = registry;
    }

    public Set<ResourceLocation> getKeys() { return registry.m_6566_(); }

    public boolean containsKey(ResourceLocation key) { return key != null && registry.m_7804_(key); }

    /** Null for a null or unknown key. */
    public V getValue(ResourceLocation key) { return key == null ? null : registry.m_7745_(key); }
}
