// Stand-in for Mojang's datafixerupper serialization (not served here): only what the host's codecs use.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

/** Builds values of one data format (here NBT) for a codec. */
public interface DynamicOps<T> {

    T createFloat(float value);

    T createList(List<T> values);

    T createMap(Map<String, T> values);
}
