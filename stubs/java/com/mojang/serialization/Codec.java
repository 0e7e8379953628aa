// Stand-in for Mojang's datafixerupper serialization (not served here): only the members ixbetorNPC calls.
package com.mojang.serialization;

/** Encodes values of type A into any format that has DynamicOps. */
public interface Codec<A> {

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);
}
