// Stand-in for Mojang's authlib (not served here): only the members ixbetorNPC and the stand-in host call.
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The profile's properties by name; a name may hold several values, as in the real multimap. */
public class PropertyMap {

    private final List<Property> entries = new ArrayList<>();

    public boolean put(String name, Property property) {
        return entries.add(new Property(name, property.value(), property.signature()));
    }

    public Collection<Property> values() { return List.copyOf(entries); }

    public int size() { return entries.size(); }

    @Override
    public String toString() { return entries.toString(); }
}
